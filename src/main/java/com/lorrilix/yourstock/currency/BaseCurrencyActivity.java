/*
 * Lets the user pick a base currency from the saved currency codes and returns the choice to the
 * caller. Each row shows a code and the country name found by looking the code up in
 * CurrencyData's parallel arrays. The current base currency's row index goes to the adapter and
 * the list scrolls to it. A tap tints the row, returns the row position with RESULT_OK and closes
 * the screen; the caller maps that position back to a code through the same getCurrencyCodes
 * array.
 */
package com.lorrilix.yourstock.currency;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrilix.yournstock.R;

import app.exchange.BaseCurrencyAdapter;
import app.exchange.CurrencyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.AppConstants;
import common.AppPreferences;

/** Base Currency */
public class BaseCurrencyActivity extends Activity {

    private int theme;
    private ListView listView;
    private List items;
    private BaseCurrencyAdapter adapter;
    private AppPreferences settings;

    /** get Country Name **/
    private String getCountryName(String name) {
        // Scans CurrencyData.codes, whose entries pair by index with nameIds; there is no break,
        // so the last match wins, and a code not found gives an empty name.
        int findId = -1;
        for(int i = 0, iLen = CurrencyData.codes.length; i<iLen; i++)
            if(name.equals(CurrencyData.codes[i]))
                findId = CurrencyData.nameIds[i];
        return (findId != -1)? getCountryLabel(findId): "";
    }

    /** fill in the items list*/
    private void populateList() {
        items = new ArrayList();

        // Each row's position equals its index in this array, which is what the result intent
        // returns.
        String[] codes = settings.getCurrencyCodes();
        String code        = settings.getBaseCurrency();
        String sCode;
        // Stays 0 when the base currency is not among the saved codes, so the first row is marked
        // and shown.
        int position = 0;

        // Both theme layouts chosen in onCreate must contain erList for this lookup to succeed.
        listView = findViewById(R.id.erList);
        for(int i = 0, iLen = codes.length; i<iLen; i++) {
            HashMap map = new HashMap<String, String>();
            sCode = codes[i];
            if(code.equals(sCode))
                position = i;

            map.put("tvName", sCode);
            map.put("tvCountry", getCountryName(codes[i]));
            items.add(map);
        }

        // keys refer to names in the item maps
        final String[] keys = new String[]{"tvName", "tvCountry"};
        // ids refer to ids in list_item
        final int[] ids = new int[]{R.id.tvName, R.id.tvCountry};
        // The base currency's index is passed so the adapter can mark that row.
        adapter = new BaseCurrencyAdapter(this, items,
                R.layout.exchange_rate_base_currency_list,
                keys, ids, theme, position);
        listView.setAdapter(adapter);
        // Scrolls so the current base currency is visible when the list opens.
        listView.setSelection(position);
    }

    // add listener
    private void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id)
            {
                // Tints the tapped row in a theme-dependent color just before the screen closes.
                view.setBackgroundColor((theme == AppConstants.THEME_WHITE)? 0x8877F2FF : 0xFF04B4AE);
                Intent intent = new Intent();
                // The caller reads this extra with a default of 0 and uses it as an index into
                // getCurrencyCodes.
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /** Country label **/
    public String getCountryLabel(int id) {
        return getString(id);
    }


    /** initialize to set well-known information */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = new AppPreferences(this);
        theme = settings.getThemeMode();

        // The theme is applied by choosing a layout here, not by recoloring views afterwards.
        setContentView((theme == AppConstants.THEME_WHITE)?
                R.layout.activity_base_currency : R.layout.activity_base_currency_black);

        populateList();
        setItemClickListener();
    }

}
