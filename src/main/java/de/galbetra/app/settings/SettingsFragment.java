/*
 * Loads the app's preference screen from an XML resource and wires up two entries. One is a
 * password field that reports by toast whether the entered value matches an expected string. The
 * other is a multi-select list of POI types, filled at runtime from PoiType and sorted by
 * localized name. Changes set the refreshPois and reloadTrackDb flags, which the host reads
 * through the getters to decide what to reload; nothing here resets them, so once set they stay
 * true for this fragment instance.
 */
package de.galbetra.app.settings;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.galbetra.app.Constants;
import de.galbetra.app.R;
import de.galbetra.app.poi.PoiType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingsFragment extends PreferenceFragment implements Constants {

    private boolean refreshPois = false, reloadTrackDb = false;


    public boolean isRefreshPois() {

        return refreshPois;
    }


    public boolean isReloadTrackDb() {

        return reloadTrackDb;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run here, before onCreateView, because the lookups there find preferences by key
        // and would get null if the XML were not loaded yet.
        addPreferencesFromResource(R.xml.preferences);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final EditTextPreference aopwd = (EditTextPreference) getPreferenceManager().findPreference("alb_ost_pwd");
        aopwd.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                String pwd = (String) newValue;
                boolean corr = "PLACEHOLDER_ALB_OST_PASSWORD".equals(pwd);
                // This is still the previous password, because the listener runs before the new
                // value is persisted; it falls back to an empty default when none was stored.
                String oldPwd = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("alb_ost_pwd", "");
                // In both branches a value that differs from the stored one sets reloadTrackDb;
                // only the toast depends on whether it matched.
                if (corr) {
                    Toast.makeText(getActivity(), R.string.alb_ost_pwd_correct, Toast.LENGTH_SHORT).show();
                    if (!oldPwd.equals(pwd)) reloadTrackDb = true;
                } else {
                    Toast.makeText(getActivity(), R.string.alb_ost_pwd_incorrect, Toast.LENGTH_SHORT).show();
                    if (!oldPwd.equals(pwd)) reloadTrackDb = true;
                }
                // Returning true accepts and saves the value whatever the check said.
                return true;
            }
        });

        final MultiSelectListPreference poisPref = (MultiSelectListPreference) getPreferenceManager().findPreference(PREFERENCES_POIS);
        List<Pair<String, String>> poiNameTypeList = new ArrayList<Pair<String, String>>(PoiType.values().length);
        for (PoiType poiType : PoiType.values()) {
            poiNameTypeList.add(Pair.create(getString(poiType.getPoiName()), poiType.name()));
        }
        Collections.sort(poiNameTypeList, new Comparator<Pair<String, String>>() {
            @Override
            public int compare(Pair<String, String> p1, Pair<String, String> p2) {

                // Plain String order, so it is case-sensitive and ignores locale collation.
                return p1.first.compareTo(p2.first);
            }
        });

        // The lists are split in parallel so that index i of the entries and of the entry values
        // refers to the same PoiType, which is how the preference maps a shown name to its stored
        // enum name.
        List<String> poiNames = new ArrayList<String>(poiNameTypeList.size());
        List<String> poiTypes = new ArrayList<String>(poiNameTypeList.size());
        for (Pair<String, String> p : poiNameTypeList) {
            poiNames.add(p.first);
            poiTypes.add(p.second);
        }
        poisPref.setEntries(poiNames.toArray(new String[poiNames.size()]));
        poisPref.setEntryValues(poiTypes.toArray(new String[poiTypes.size()]));
        poisPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // The new set is not compared with the old one; any reported change marks the POIs
                // for refresh.
                refreshPois = true;
                return true;
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
