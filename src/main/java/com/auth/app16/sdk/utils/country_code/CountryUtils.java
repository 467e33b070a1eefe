/*
 * Maps a locale's country to a code from a string-array resource. Entries are parsed once into a
 * shared static map on first lookup and reused afterwards.
 */
package com.auth.app16.sdk.utils.country_code;

import com.auth.app16.sdk.R;
import com.auth.app16.sdk.ovum.AppHolder16;

import java.util.HashMap;
import java.util.Locale;

public class CountryUtils {

    private static final HashMap<String, String> countryCodeMap = new HashMap<>();

    /**
     * 根据语言获取国家Cood
     */
    public static String getCountryCodeByLanguage(final Locale locale) {
        final String code = getCountryCodeFromMap().get(locale.getCountry());
        // A country with no entry in the map yields an empty string, never null.
        return code == null ? "" : code;
    }


    private static HashMap<String, String> getCountryCodeFromMap() {
        // If the resource array has no entries, the map stays empty and the resource is read again
        // on every call.
        if (countryCodeMap.size() == 0) {
            final String[] codeArrays = AppHolder16.getContext().getResources().getStringArray(R.array.app_16_CountryCodes);
            for (final String codeArray : codeArrays) {
                final String[] split = codeArray.split(",");
                // Each entry must contain a comma: the text after the first comma is the key and
                // the text before it is the value, and a later entry with the same key replaces an
                // earlier one.
                countryCodeMap.put(split[1], split[0]);
            }
        }
        return countryCodeMap;
    }
}
