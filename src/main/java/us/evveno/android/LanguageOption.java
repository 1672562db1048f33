package us.evveno.android;

import java.text.Collator;
import java.util.Locale;

/**
 * A language that can be chosen for the application.
 *
 */
public class LanguageOption implements Comparable {
    
    /**
     * One Collator for the default locale at class load, so the sort order follows that locale.
     */
    static final Collator collator = Collator.getInstance();
    
    /** The name of the language */
    String name;
    /** The language code */
    String code;
    /** The locale */
    Locale locale;
    
    /**
     * Any non-LanguageOption argument throws ClassCastException. Only names are compared, so
     * different codes with equal names compare as 0.
     */
    @Override
    public int compareTo(Object another) {
        return compareByName((LanguageOption)another);
    }

    public LanguageOption(String name, String code, Locale locale) {
        this.name = name;
        this.code = code;
        this.locale = locale;
    }
    
    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;        
    }
    
    public int compareByName(LanguageOption other) {
        return collator.compare(name, other.name);
    }
}
