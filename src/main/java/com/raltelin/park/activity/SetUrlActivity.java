/*
 * Lets the user change the server base URL. The field starts with the current ConstantUrls.HOST,
 * and choosing a spinner entry from the server_list array copies it into the field. Saving writes
 * the field both into the static ConstantUrls.HOST and into the user-config preferences under
 * "url", so URLs built from HOST afterwards in this process use the new value.
 */
package com.raltelin.park.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.raltelin.park.R;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.utils.ConstantUrls;
import com.raltelin.park.utils.PreferencesManager;

public class SetUrlActivity extends BaseActivity {
    private EditText et_url;
    private Spinner sp_server;
    private ArrayAdapter<CharSequence> adp_server;
    private SharedPreferences sp;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_url);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        et_url = (EditText) findViewById(R.id.et_url);
        sp_server = (Spinner) findViewById(R.id.sp_server);
        // sp is used in onSaveUrlClick, so initViews must run before any save.
        sp = PreferencesManager.getUserCfgInstance(this);
    }

    @Override
    protected void initEvents() {
        et_url.setText(ConstantUrls.HOST);
        sp_server.setPrompt("请选择服务器");
        adp_server = ArrayAdapter.createFromResource(this, R.array.server_list, android.R.layout.simple_spinner_item);
        adp_server.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_server.setAdapter(adp_server);
        // The initial selection is made before the listener is set, so it does not replace the text.
        sp_server.setSelection(0, false);
        sp_server.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking an entry overwrites any typed URL.
                et_url.setText(sp_server.getSelectedItem().toString());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void onSaveUrlClick(View v) {
        // The typed text is stored unchanged, with no trimming, both in memory and under the "url"
        // key.
        ConstantUrls.HOST = et_url.getText().toString();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("url", et_url.getText().toString());
        editor.commit();
        finishActivity(this);
    }

}
