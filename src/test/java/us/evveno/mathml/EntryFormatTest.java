/*
 * Checks the MathML of a worksheet line: entry parses and simplifies the line as Calc.eval does,
 * adds its label with withLabel, formats with the worksheet's own settings, asserts the fixed
 * header and returns the rest. Range attributes are offsets into the typed line, start included
 * and end excluded.
 */
package us.evveno.mathml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import us.evveno.display.ExpressionParser;
import us.evveno.fraction.Calc;
import us.evveno.fraction.FractionService;

/**
 * A computed worksheet line as MathLoader formats it: the typed input between its markers, each
 * element with the source span of its node and each operator with its own place (FormulaBox
 * places the cursor by them), then = and the answer (the copyable result), then the label.
 */
public class EntryFormatTest {
    /**
     * Every entry begins with this text; entry checks and strips it, so expected strings start
     * just after the input-start marker.
     */
    private static final String MATH = "<math xmlns='http://www.w3.org/1998/Math/MathML'><mrow><mrow id='inputstart' range='0,0'/>";
    private final Calc calc = new Calc();

    /** The MathML of the entry after the text before the input. */
    private String entry(String line) {
        ExpressionParser parser = new ExpressionParser(calc.ctx, calc.settings);
        FractionService service = (FractionService) calc.service;
        String mml = FormatterFactory.create(calc.settings).format(
                parser.withLabel(service.simplify(service.parse(line, parser), parser, calc.ctx)));
        // Fails the test if the header differs.
        assertEquals(MATH, mml.substring(0, MATH.length()));
        return mml.substring(MATH.length());
    }

    @Test
    public void typedInputThenAnswerThenLabel() {
        // "1 2/3" is a mixed number whose parts share range 4,9; the answer 1/2+5/3=13/6 sits in
        // copy, and the //sum label keeps range 10,15.
        assertEquals("<mrow range='0,9'><mrow range='0,3'><mfrac><mn range='0,1'>1</mn><mn range='2,3'>2</mn></mfrac></mrow>"
                + "<mo range='3,4'>+</mo><mrow range='4,9'><mn range='4,5'>1</mn><mfrac range='6,9'><mn range='6,7'>2</mn>"
                + "<mn range='8,9'>3</mn></mfrac></mrow></mrow><mrow id='inputend' range='10,10'/>"
                + "<mo>=</mo><mrow copy='13/6'><mrow><mfrac><mn>13</mn><mn>6</mn></mfrac></mrow></mrow>"
                + "<mtext mathcolor='gray' range='10,15'>//sum</mtext></mrow></math>", entry("1/2+1 2/3 //sum"));
    }

    @Test
    public void definitionShowsOnlyANewValueAndASolutionFollowsAComma() {
        // A definition by a plain number shows no = and no answer.
        assertEquals("<mrow range='0,3'><mi range='0,1'>a</mi><mo range='1,2'>=</mo><mrow range='2,3'><mn>5</mn></mrow></mrow>"
                + "<mrow id='inputend' range='3,3'/></mrow></math>", entry("a=5"));
        // b=2+3 shows = 5 after the input, since the value differs from the typed text.
        assertEquals("<mo>=</mo><mrow copy='5'><mrow><mn>5</mn></mrow></mrow></mrow></math>",
                entry("b=2+3").replaceFirst(".*<mrow id='inputend' range='5,5'/>", ""));
        // An equation solved for x puts its solution after a comma instead of =.
        assertEquals("<mo>,</mo><mrow copy='x=2'><mrow><mi>x</mi><mo>=</mo><mrow><mn>2</mn></mrow></mrow></mrow></mrow></math>",
                entry("2x+1=5").replaceFirst(".*<mrow id='inputend' range='6,6'/>", ""));
        // a function definition is not repeated
        assertEquals("<mrow id='inputend' range='8,8'/></mrow></math>", entry("f(t)=t^2").replaceFirst(".*</msup></mrow>", ""));
    }

    @Test
    public void radicalAnswerIsARootWithItsCoefficientInFront() {
        // The coefficient comes before the mroot, and the index 3 follows the radicand inside it.
        assertEquals("<mo>=</mo><mrow copy='2cbrt(2)'><mrow><mrow><mn>2</mn></mrow><mroot><mrow><mrow><mn>2</mn></mrow></mrow>"
                + "<mn>3</mn></mroot></mrow></mrow></mrow></math>", entry("root[3](16)").replaceFirst(".*'inputend' range='11,11'/>", ""));
        // cos(π/4) stays exact as 1/2 sqrt(2).
        assertEquals("<mo>=</mo><mrow copy='1/2sqrt(2)'><mrow><mrow><mfrac><mn>1</mn><mn>2</mn></mfrac></mrow><msqrt><mrow><mrow>"
                + "<mrow><mn>2</mn></mrow></mrow></mrow></msqrt></mrow></mrow></mrow></math>",
                entry("cos(pi/4)").replaceFirst(".*'inputend' range='9,9'/>", ""));
    }

    @Test
    public void characterOutsideTheBasicPlaneIsOneReference() {
        // The surrogate pair becomes a single numeric reference, while the label range 0,4 counts
        // UTF-16 units: two slashes and two units.
        assertEquals("<mrow id='inputend' range='0,0'/><mtext mathcolor='gray' range='0,4'>//&#x1d465;</mtext></mrow></math>",
                entry("//\uD835\uDC65"));
    }

    @Test
    public void commentLineShowsOnlyItsLabelAndKeepsAns() {
        // Sets Ans to 5 before the comment line.
        calc.eval("2+3");
        assertEquals("<mrow id='inputend' range='0,0'/><mtext mathcolor='gray' range='0,13'>//workspace 1</mtext></mrow></math>",
                entry("//workspace 1"));
        // A line with only a comment does not replace Ans.
        assertEquals("5", calc.eval("Ans"));
    }
}
