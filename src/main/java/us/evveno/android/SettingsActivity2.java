/*
 * Preference screen plus static helpers for list preferences, chiefly the language list.
 * loadLanguages turns the codes of a string-array resource into LanguageOption items, each
 * labelled in its own language. It drops those whose label does not measure as real text and sorts
 * the rest by name with the collator in LanguageOption. populateLanguages fills a ListPreference
 * from that sorted list, and findEntry or findEntryLenient map a stored code back to its shown
 * label.
 */
package us.evveno.android;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import us.evveno.android.common.ArrayIds;
import us.evveno.android.util.Defaults;

/**
 * Preference screen with the action bar's home button shown as up; PreferenceActivity itself does
 * the content view, menu inflater, title, configuration and lifecycle work.
 */
public class SettingsActivity2 extends PreferenceActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
    
    /**
     * Returns the label paired with the value key, or an empty string when the key is not among
     * the entry values.
     */
    public static CharSequence findEntry(ListPreference pref, String key) {
        int index = pref.findIndexOfValue(key);
        CharSequence ret = "";
        if (index != -1) {
            ret = pref.getEntries()[index];
        }
        return ret;
    }    

    public static CharSequence findEntryLenient(ListPreference pref, String key) {
        int index = pref.findIndexOfValue(key);
        // Falls back to the first two characters: pt_BR missing but pt present gives the pt label.
        // A key that is not found is dereferenced here, so it must not be null.
        if (index == -1 && key.length() > 2) {
            index = pref.findIndexOfValue(key.substring(0, 2));
        }
        CharSequence ret = "";
        if (index != -1) {
            ret = pref.getEntries()[index];
        }
        return ret;
    }    

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return super.getMenuInflater();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        int itemId = item.getItemId();
        
        switch (itemId) {
        // Up closes the screen and reports the item as handled.
        case android.R.id.home:
            ret = true;
            finish();
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        Defaults.defaultTracker.onAttach(this);
    }
    
    
    @Override
    protected void onStop() {
        super.onStop();

        // analytics tracking
        Defaults.defaultTracker.onDetach(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
    }
    

    public static void populateLanguages(ListPreference pref) {
        List<LanguageOption> languages = loadLanguages(pref.getContext());
        
        String[] values = new String[languages.size()];
        String[] entries = new String[languages.size()];
        
        int i = 0;
        // Both arrays share indexes, so value i and entry i describe the same language, in sorted
        // order.
        for (LanguageOption li : languages) {
            values[i] = li.getCode();
            entries[i] = li.getName();
            i++;
        }
        
        pref.setEntryValues(values);
        pref.setEntries(entries);
        
    }

    public static List<LanguageOption> loadLanguages(Context c) {
        String[] codes = c.getResources().getStringArray(ArrayIds.language_values);
        
        List<LanguageOption> list = new ArrayList<LanguageOption>();
        
        Paint wm = new Paint();
        // A fixed text size gives the width test below one scale for all labels.
        wm.setTextSize(20.0f);
        
        for (int i = 0; i < codes.length; i++) {
            String code = codes[i];
            // Codes are language or language_COUNTRY; tl is treated as fil when building the
            // locale, while the original code is kept as the value.
            String[] parts = code.split("_");
            String language = parts[0];
            if ("tl".equals(language)) {
                language = "fil";
            }
            
            Locale locale;
            if (parts.length == 1) {
                locale = new Locale(language);
            } else {
                // The country is kept only when a neighbouring code in the array starts with the
                // same language: pt_BR next to pt_PT gives Locale(pt, BR), while a lone de_DE
                // gives Locale(de). This relies on variants of one language being adjacent in the
                // resource.
                boolean doubleCode = 
                        (i > 0 && codes[i - 1].startsWith(language)) || 
                        (i < codes.length - 1 && codes[i + 1].startsWith(language));    
                if (doubleCode) {
                    locale = new Locale(language, parts[1]);
                } else {
                    locale = new Locale(language);
                }
            }
            
            // Display name in the language itself, for example Deutsch for de; the four languages
            // below get fixed labels instead.
            String label = locale.getDisplayName(locale);
            
            if ("sr".equals(language)) {
                label = "Srpski";
            } else if ("tg".equals(language)) {
                label = "Тоҷикӣ";
            } else if ("kk".equals(language)) {
                label = "Қазақ";
            } else if ("ky".equals(language)) {
                label = "Кыргыз";
            }

            float width = wm.measureText(label);
            
            // A label of at most 3 px per character at 20 px text size is skipped, for example 8
            // characters measuring 24 px or less. Blanking the code also keeps the next code from
            // treating it as a neighbour in the country check.
            if ((TextUtils.isEmpty(label) || width <= label.length() * 3.0)) {
                // ignore invalid languages
                codes[i] = "";
            } else {
                // Labels whose first character lies between U+0530 and U+2FFF get the US English
                // name appended, so a Hindi label becomes its own name followed by (Hindi). Labels
                // starting with basic Latin, Greek or Cyrillic letters are left alone.
                if (label.charAt(0) > 0x52f && label.charAt(0) < 0x3000) {
                    label += " (" + locale.getDisplayName(Locale.US) + ")";
                }
                list.add(new LanguageOption(
                        Character.toTitleCase(label.charAt(0)) + label.substring(1), 
                        codes[i], 
                        locale));
            }
            
        }
        
        // Sorts through LanguageOption.compareTo, which compares names with the default-locale
        // Collator.
        Collections.sort(list);
        
        

        return list;
    }
}
