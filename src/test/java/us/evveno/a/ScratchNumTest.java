package us.evveno.a;

import org.junit.Test;
import us.evveno.fraction.Calc;
import us.evveno.settings.*;

public class ScratchNumTest {
    @Test
    public void run() throws Exception {
        for (String l : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("/tmp/nt/in.txt"))) {
            String e;
            Calc c = new Calc();
            String x = l;
            while (x.contains("|")) {
                String p = x.substring(0, x.indexOf('|')); x = x.substring(x.indexOf('|') + 1);
                if (p.equals("D")) c.settings.setAngleUnit(AngleUnit.DEGREES);
                else if (p.equals("N")) c.settings.setExact(false);
                else if (p.startsWith("d")) c.settings.setDigits(Integer.parseInt(p.substring(1)));
                else c.settings.setMode(Format.valueOf(p));
            }
            StringBuilder sb = new StringBuilder();
            for (String part : x.split(";")) {
            try { e = c.eval(part); } catch (Throwable t) { e = "EXC " + t; }
            sb.append(e).append(" ; ");
            }
            System.out.println("IN  " + l + "  =>  " + sb);
        }
    }
}
