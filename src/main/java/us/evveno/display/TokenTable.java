/*
 * Maps symbol text, and every prefix of that text, to tokens, so the tokenizer can grow a match
 * one character at a time and stop at the first missing key. The public static Token fields are
 * the built-in vocabulary. defaultTable gathers them once by reflection, and each new TokenTable
 * starts as a copy of it. A prefix key keeps whichever token claimed it first, while a full
 * symbol's key is always set to its own token. As a result, a lookup whose token text length
 * equals the key length means a complete symbol.
 */
package us.evveno.display;

import java.lang.reflect.Field;
import java.util.HashMap;

public class TokenTable extends HashMap<String, Token> {

    /**
     * Any public static field of type Token in this class is registered in defaultTable, so adding
     * such a field is enough for the tokenizer to recognize its text.
     */
    public static final Token plus = new Token("+");
    public static final Token minus = new Token("-");
    public static final Token unicodeMinus = new Token("\u2212");
    public static final Token slash = new Token("/");
    /**
     * "-:" shares the key "-" with minus, which stays mapped to minus because a full symbol owns
     * its key. Input "-:" becomes one token only when the colon follows.
     */
    public static final Token colonDivide = new Token("-:");
    public static final Token divideSign = new Token("\u00f7");
    public static final Token times = new Token("*");
    public static final Token power = new Token("^");
    public static final Token percent = new Token("%");
    public static final Token factorial = new Token("!");
    public static final Token underscore = new Token("_");
    
    /**
     * ">=" and "<=" extend ">" and "<", so input ">=" yields greaterEqual through the
     * longest-match scan, while ">" followed by anything else yields greater.
     */
    public static final Token equal = new Token("=", TokenType.RELATION);
    public static final Token greater = new Token(">", TokenType.RELATION);
    public static final Token less = new Token("<", TokenType.RELATION);
    public static final Token greaterEqual = new Token(">=", TokenType.RELATION);
    public static final Token lessEqual = new Token("<=", TokenType.RELATION);
    /**
     * "<>" also extends "<"; the key "<" stays with less however the two longer symbols are
     * registered.
     */
    public static final Token notEqual = new Token("<>", TokenType.RELATION);
    
    public static final Token imaginaryUnit = new Token("i");
    /**
     * Keys are case-sensitive, so "Re" and the lower-case "re" below are separate entries.
     */
    public static final Token real = new Token("Re", TokenType.FUNCTION);
    public static final Token imaginary = new Token("Im", TokenType.FUNCTION);
    /** re( and im( in lower case; without a bracket the letters are read one by one. */
    public static final Token re = new Token("re");
    public static final Token im = new Token("im");
    public static final Token conjugate = new Token("conj", TokenType.FUNCTION);
    public static final Token argument = new Token("arg", TokenType.FUNCTION);
    public static final Token pi = new Token("pi");
    public static final Token piSymbol = new Token("\u03c0");
    /**
     * "e" owns its key even though "exp" starts with it. For input "ex2" the scan sees "e" (euler,
     * full length), then "ex" (a prefix entry, length mismatch), then finds no "ex2" key, so euler
     * is returned and "x" is read next.
     */
    public static final Token euler = new Token("e", TokenType.VARIABLE);
    public static final Token degreeSign = new Token("\u00b0");
    public static final Token infinity = new Token("\u221e");
    public static final Token angleSign = new Token("\u2220");
    public static final Token prime = new Token("'");
    public static final Token minutes = new Token("\u2032");
    public static final Token quote = new Token("\"");
    public static final Token seconds = new Token("\u2033");
    
    public static final Token partial = new Token("\u2202");
    public static final Token integral = new Token("\u222b");

    public static final Token sqrtFunction = new Token("sqrt", TokenType.FUNCTION);
    public static final Token sqrtSymbol = new Token("\u221a", TokenType.FUNCTION);
    public static final Token cbrt = new Token("cbrt", TokenType.FUNCTION);
    public static final Token root = new Token("root");

    /**
     * "ln" is a prefix of both longer ln names below. Input "lngamma" passes through "ln" and ends
     * on the seven-letter key, while "lnx" stops after "ln" and returns ln.
     */
    public static final Token ln = new Token("ln", TokenType.FUNCTION);
    public static final Token exp = new Token("exp", TokenType.FUNCTION);
    public static final Token log = new Token("log");
    /** log_b x: the logarithm to the integer base b */
    public static final Token logSubscript = new Token("log_");
    public static final Token lg = new Token("lg");
    public static final Token limit = new Token("lim");

    /**
     * Each hyperbolic name extends its circular one by "h", so both are full keys and the scan
     * returns sinh for "sinh(" and sin for "sin(".
     */
    public static final Token sin = new Token("sin", TokenType.FUNCTION);
    public static final Token cos = new Token("cos", TokenType.FUNCTION);
    public static final Token tan = new Token("tan", TokenType.FUNCTION);
    public static final Token csc = new Token("csc", TokenType.FUNCTION);
    public static final Token sec = new Token("sec", TokenType.FUNCTION);
    public static final Token cot = new Token("cot", TokenType.FUNCTION);

    public static final Token arcsin = new Token("arcsin", TokenType.FUNCTION);
    public static final Token arccos = new Token("arccos", TokenType.FUNCTION);
    public static final Token arctan = new Token("arctan", TokenType.FUNCTION);
    public static final Token arccsc = new Token("arccsc", TokenType.FUNCTION);
    public static final Token arcsec = new Token("arcsec", TokenType.FUNCTION);
    public static final Token arccot = new Token("arccot", TokenType.FUNCTION);

    public static final Token dms = new Token("dms", TokenType.FUNCTION);
    public static final Token deg = new Token("deg", TokenType.FUNCTION);
    public static final Token rad = new Token("rad", TokenType.FUNCTION);
    public static final Token toGradians = new Token("grad", TokenType.FUNCTION);
    
    public static final Token sinh = new Token("sinh", TokenType.FUNCTION);
    public static final Token cosh = new Token("cosh", TokenType.FUNCTION);
    public static final Token tanh = new Token("tanh", TokenType.FUNCTION);
    public static final Token csch = new Token("csch", TokenType.FUNCTION);
    public static final Token sech = new Token("sech", TokenType.FUNCTION);
    public static final Token coth = new Token("coth", TokenType.FUNCTION);

    /**
     * These names share prefix keys such as "ar" with the arc names and arg. The token that claims
     * such a key depends on registration order, but the scan ignores prefix entries when choosing
     * a match.
     */
    public static final Token arsinh = new Token("arsinh", TokenType.FUNCTION);
    public static final Token arcosh = new Token("arcosh", TokenType.FUNCTION);
    public static final Token artanh = new Token("artanh", TokenType.FUNCTION);
    public static final Token arcsch = new Token("arcsch", TokenType.FUNCTION);
    public static final Token arsech = new Token("arsech", TokenType.FUNCTION);
    public static final Token arcoth = new Token("arcoth", TokenType.FUNCTION);
    
    public static final Token gamma = new Token("gamma", TokenType.FUNCTION);
    public static final Token digamma = new Token("digamma", TokenType.FUNCTION);
    public static final Token erf = new Token("erf", TokenType.FUNCTION);
    public static final Token lngamma = new Token("lngamma", TokenType.FUNCTION);
    public static final Token lnGamma = new Token("ln\u0393", TokenType.FUNCTION);

    public static final Token abs = new Token("abs", TokenType.FUNCTION);
    public static final Token sgn = new Token("sgn", TokenType.FUNCTION);
    public static final Token norm = new Token("norm");
    public static final Token round = new Token("round");
    public static final Token floor = new Token("floor", TokenType.FUNCTION);
    public static final Token ceil = new Token("ceil", TokenType.FUNCTION);
    public static final Token trunc = new Token("trunc", TokenType.FUNCTION);
    public static final Token frac = new Token("frac", TokenType.FUNCTION);
    public static final Token intPart = new Token("ipart", TokenType.FUNCTION);
    
    public static final Token det = new Token("det");
    public static final Token trace = new Token("tr");
    public static final Token adjugate = new Token("adj");
    public static final Token dot = new Token("\u00b7");
    public static final Token rank = new Token("rank");
    public static final Token inverse = new Token("inv");
    
    public static final Token nCr = new Token("nCr");
    public static final Token nPr = new Token("nPr");
    
    public static final Token gcd = new Token("gcd");
    public static final Token lcm = new Token("lcm");
    public static final Token mod = new Token("mod");
    public static final Token primeFactors = new Token("factors", TokenType.FUNCTION);
    public static final Token nextPrime = new Token("nextprime", TokenType.FUNCTION);
    public static final Token digitSum = new Token("digitsum", TokenType.FUNCTION);
    public static final Token min = new Token("min");
    public static final Token max = new Token("max");
    public static final Token sum = new Token("sum");
    public static final Token product = new Token("product");
    public static final Token lengthFunction = new Token("length");
    public static final Token sortFunction = new Token("sort");
    
    public static final Token avg = new Token("avg");
    public static final Token mean = new Token("mean");
    public static final Token median = new Token("median");
    public static final Token mode = new Token("mode");
    public static final Token range = new Token("range");
    public static final Token total = new Token("total");
    public static final Token geoMean = new Token("gmean");
    public static final Token harmMean = new Token("hmean");
    public static final Token weightedMean = new Token("wmean");
    /**
     * "var" and "varp" differ by a trailing "p", as do the stdev, stderr, cov and corr pairs; the
     * population form is chosen only when that letter follows.
     */
    public static final Token variance = new Token("var");
    public static final Token variancePop = new Token("varp");
    public static final Token stdev = new Token("stdev");
    public static final Token stdevPop = new Token("stdevp");
    public static final Token stdError = new Token("stderr");
    public static final Token stdErrorPop = new Token("stderrp");
    public static final Token covariance = new Token("cov");
    public static final Token covariancePop = new Token("covp");
    public static final Token correlation = new Token("corr");
    public static final Token correlationPop = new Token("corrp");
    public static final Token quantile = new Token("quantile");
    
    public static final Token bin = new Token("bin", TokenType.FUNCTION);
    public static final Token oct = new Token("oct", TokenType.FUNCTION);
    public static final Token dec = new Token("dec", TokenType.FUNCTION);
    public static final Token hex = new Token("hex", TokenType.FUNCTION);
    /**
     * Lower-case "ans" is not a key, so it is read one letter at a time.
     */
    public static final Token ans = new Token("Ans");
    
    public static final Token sigma = new Token("\u03a3");
    public static final Token bigPi = new Token("\u03a0");
    public static final Token bigGamma = new Token("\u0393");
    public static final Token psi = new Token("\u03c8");

    /**
     * Brackets and separators are single characters, so each is both the full key and the longest
     * match for itself.
     */
    public static final Token openParen = new Token("(");
    public static final Token closeParen = new Token(")");
    public static final Token openBracket = new Token("[");
    public static final Token closeBracket = new Token("]");
    public static final Token openBrace = new Token("{");
    public static final Token closeBrace = new Token("}");
    public static final Token comma = new Token(",");
    public static final Token semicolon = new Token(";");
    public static final Token verticalBar = new Token("|");

    /**
     * Whitespace characters are table entries, so nextToken returns them as tokens instead of
     * skipping them.
     */
    public static final Token space = new Token(" ");
    public static final Token newline = new Token("\n");
    /**
     * "//" extends "/", which stays mapped to slash; two slashes in a row are read as one comment
     * token.
     */
    public static final Token comment = new Token("//");
    public static final Token empty = new Token("");
    
    /**
     * Declared after every Token field. Static fields initialize in textual order, so the
     * reflection pass reads initialized tokens; placed earlier, it would read null and
     * registerToken would throw. Its own type is TokenTable, so the type check skips it.
     */
    public static final TokenTable defaultTable = new TokenTable(TokenTable.class);

    public TokenTable() {
        // HashMap's copy constructor copies defaultTable's mappings, so puts into this table leave
        // the shared default unchanged. The Token objects themselves are shared between the
        // tables.
        super(defaultTable);
    }

    /**
     * Fills the table from the public Token fields of the given class; only defaultTable is built
     * this way here.
     */
    protected TokenTable(Class<TokenTable> tableClass) {
        registerFields(tableClass);
    }

    protected void registerFields(Class<TokenTable> tableClass) {
        try {
            // getFields returns public fields in no specified order, and that order decides which
            // token claims a shared prefix key.
            for (Field field : tableClass.getFields()) {
                if (field.getType() == Token.class) {
                    // A null receiver is allowed because the fields are static.
                    registerToken((Token) field.get(null));
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: registering sin then sinh puts "s" and "si" for sin plus "sin" itself, and sinh
     * then finds those keys taken and adds only "sinh". In the reverse order sinh claims "sin" as
     * a prefix, and sin's final put replaces it.
     */
    protected void registerToken(Token token) {
        String symbol = token.getText();
        if (symbol.length() > 1) {
            // map unclaimed prefixes to the token so longer symbols can be matched incrementally
            for (int i = 1; i < symbol.length(); i++) {
                String partial = symbol.substring(0,i);
                if (!containsKey(partial)) {
                    put(partial, token);
                }
            }
        }
        // Unconditional, so a full symbol replaces any prefix entry another token left on the same
        // key.
        put(symbol, token);
    }

}
