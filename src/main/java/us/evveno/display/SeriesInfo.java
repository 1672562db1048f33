package us.evveno.display;

import java.util.List;

/**
 * Stores information about a sequence of fractions and its
 * position in text.
 */
public class SeriesInfo extends BracketInfo {
    public FractionInfo first;
    public List<FractionInfo> items;
    public boolean isList;
    public int count;
    public FractionInfo boundInfo;
    public int bodyStart;
    public boolean hasBody;
    public List<ParseInfo> variableInfos;

    /**
     * Spans the left bracket's text ending at end; items start null.
     */
    public SeriesInfo(Token leftBracket, int end) {
        super(leftBracket, end);
    }
}
