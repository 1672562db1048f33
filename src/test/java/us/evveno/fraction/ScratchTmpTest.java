package us.evveno.fraction;

import org.junit.Test;

public class ScratchTmpTest {
    @Test
    public void run() throws Exception {
        String[] lines = java.nio.file.Files.readAllLines(java.nio.file.Paths.get("/tmp/ej/in.txt")).toArray(new String[0]);
        for (String l : lines) {
            Calc c = new Calc();
            String p, e;
            try { p = c.parse(l); } catch (Throwable t) { p = "EXC " + t; }
            try { e = new Calc().eval(l); } catch (Throwable t) { e = "EXC " + t; }
            System.out.println("IN  " + l + "\n  P " + p + "\n  E " + e);
        }
    }
}
