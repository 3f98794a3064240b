/*
 * Shows a full-screen translucent dialog for editing web service settings: the protocol, the
 * certificate authority, an optional group ID, and one host name for each ServerUrl passed in.
 * onCreate inflates the layout and fills both radio groups from their enum values, with the stored
 * choice checked. It then adds one editable row per URL. Each host edit is written straight into
 * that ServerUrl's requestedUrl, so the caller's objects change while the dialog is open. Done
 * saves the checked tags, the group ID and the URL list, and closes only if saving reports no
 * error.
 */
package com.torravan.common.webservice.preferences;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torravan.common.R;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.preferences.ApiServicePreferences.ServerUrlCertificateAuthority;
import com.torravan.common.webservice.preferences.ApiServicePreferences.ServerUrlProtocol;
import com.torravan.common.webservice.url.ServerUrl;

import java.util.ArrayList;

public class ApiServicePreferencesDialog extends Dialog {

    private LinearLayout groupIdContent;
    private LinearLayout contentView;
    private LinearLayout certAuthPanel;

    private RadioGroup certAuthGroup;
    private RadioGroup protocolGroup;

    private Button cancel;
    private Button done;

    /**
     * Same ServerUrl instances the caller holds; setupHostName overwrites their requestedUrl, and
     * savePreferences hands this list on unchanged.
     */
    private ArrayList<ServerUrl> urls;
    /**
     * Decides whether the group ID row is shown, which in turn makes getSelectedGID return text or
     * null.
     */
    private boolean showGID;

    public ApiServicePreferencesDialog(Context context, ArrayList<ServerUrl> urls, boolean showGID) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.urls = urls;
        this.showGID = showGID;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; Android rejects the request
        // once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_webservice_pref);

        // Both containers are looked up before setUIComponents, because setupGID and setupHostName
        // write into them.
        contentView = ((LinearLayout) findViewById(R.id.pref_content));
        groupIdContent = (LinearLayout) findViewById(R.id.group_id_content);
        setUIComponents();
        addListeners();
    }

    private void setUIComponents() {
        certAuthPanel = (LinearLayout) findViewById(R.id.ca_content);
        certAuthGroup = (RadioGroup) findViewById(R.id.ca_group);
        protocolGroup = (RadioGroup) findViewById(R.id.protocol_group);

        cancel = (Button) findViewById(R.id.cancel);
        done = (Button) findViewById(R.id.done);
        cancel.setVisibility(View.VISIBLE);
        done.setVisibility(View.VISIBLE);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getContext().getString(R.string.admin_pref));

        // The groups are filled and checked here, before addListeners runs, so the initial
        // setChecked calls do not reach the protocol change listener.
        setupCertAuth();
        setupProtocol();
        setupGID();
        setupHostName();
    }

    /**
     * Only https shows the certificate authority choices; every other protocol hides the panel.
     */
    private void showHideCertAuthPanel(ServerUrlProtocol protocol) {
        setCertAuthPanelVisibility(protocol == ServerUrlProtocol.https);
    }

    private void setCertAuthPanelVisibility(boolean status) {
        certAuthPanel.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    private void setupProtocol() {
        ServerUrlProtocol currProtocol = ApiServicePreferences.getProtocol(getContext());

        ServerUrlProtocol[] protocols =  ServerUrlProtocol.values();

        for (ServerUrlProtocol protocol : protocols) {
            RadioButton btn = getRadioButton(protocol.toString());
            protocolGroup.addView(btn);
            btn.setChecked(protocol == currProtocol);
            // The enum constant kept as tag lets getSelectedProtocol map a checked button back to
            // its value without parsing the label.
            btn.setTag(protocol);
        }

        // Sets the panel to match the stored protocol, since no change listener exists yet to do
        // it.
        showHideCertAuthPanel(currProtocol);
    }

    private void setupGID() {
        if (showGID) {
            groupIdContent.setVisibility(View.VISIBLE);
            // Searched within groupIdContent rather than the whole dialog, because the dialog's
            // own heading also uses R.id.title.
            TextView gidLbl = (TextView) groupIdContent.findViewById(R.id.title);
            EditText gidTxt = (EditText) groupIdContent.findViewById(R.id.value);
            gidLbl.setText("Group ID");
            gidTxt.setText(ApiServicePreferences.getGroupID(getContext()));
        } else {
            groupIdContent.setVisibility(View.GONE);
        }
    }

    private void setupCertAuth() {
        ServerUrlCertificateAuthority currCertAuth = ApiServicePreferences.getCertificateAuthority(getContext());
        ServerUrlCertificateAuthority[] certAuths = ServerUrlCertificateAuthority.values();

        for (ServerUrlCertificateAuthority certAuth : certAuths) {
            RadioButton btn = getRadioButton(certAuth.toString());
            certAuthGroup.addView(btn);
            btn.setChecked(certAuth == currCertAuth);
            btn.setTag(certAuth);
        }
    }

    private void setupHostName() {
        for (final ServerUrl url : urls) {
            // Passing false keeps an unset host as an empty field instead of filling in the
            // default, so the user sees what is actually stored.
            url.requestedUrl = url.getHostName(getContext(), false);

            // Each row is inflated without a parent and then appended to contentView, giving one
            // row per URL in list order.
            View hostView = LayoutInflater.from(getContext()).inflate(R.layout.view_title_value, null);
            TextView hostLbl = (TextView) hostView.findViewById(R.id.title);
            final EditText hostTxt = (EditText) hostView.findViewById(R.id.value);
            hostLbl.setText(url.getIdentityName());
            hostTxt.setText(url.requestedUrl);
            hostTxt.setTag(url);
            hostTxt.addTextChangedListener(new TextWatcher() {

                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // The tag holds the same ServerUrl as the loop variable, so every keystroke
                    // updates that object's requestedUrl immediately, even if the dialog is later
                    // cancelled.
                    ServerUrl url = (ServerUrl) hostTxt.getTag();
                    url.requestedUrl = s.toString();
                }
            });

            contentView.addView(hostView);
        }
    }

    /**
     * Builds a radio button with black 18sp text and 5-pixel horizontal padding, used for both
     * enum groups.
     */
    private RadioButton getRadioButton(String text) {
        RadioButton btn = new RadioButton(getContext());
        btn.setText(text);
        btn.setTextColor(Color.BLACK);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        btn.setPadding(5, 0, 5, 0);
        return btn;
    }

    private ServerUrlProtocol getSelectedProtocol() {
        return getSelectedProtocol(protocolGroup.getCheckedRadioButtonId());
    }

    /**
     * Resolves the checked id to its button inside protocolGroup and returns the enum stored in
     * its tag by setupProtocol.
     */
    private ServerUrlProtocol getSelectedProtocol(int checkedId) {
        RadioButton btn = (RadioButton) protocolGroup.findViewById(checkedId);
        return (ServerUrlProtocol)btn.getTag();
    }

    private ServerUrlCertificateAuthority getSelectedCertAuth() {
        return getSelectedCertAuth(certAuthGroup.getCheckedRadioButtonId());
    }

    private ServerUrlCertificateAuthority getSelectedCertAuth(int checkedId) {
        RadioButton btn = (RadioButton) certAuthGroup.findViewById(checkedId);
        return (ServerUrlCertificateAuthority)btn.getTag();
    }

    /**
     * Yields null when the group ID row is hidden, so the save call receives null instead of an
     * empty string. When the row is visible it returns the field text, which may be empty.
     */
    private String getSelectedGID() {
        String s = null;

        if (groupIdContent.getVisibility() == View.VISIBLE) {
            EditText gidText = (EditText) groupIdContent.findViewById(R.id.value);
            s = gidText.getText().toString();
        }

        return s;
    }

    private void addListeners() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (savePreferences()) {
                    dismiss();
                }
            }
        });

        protocolGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Takes the newly checked id straight from the callback to show or hide the
                // certificate authority panel as the user switches protocol.
                showHideCertAuthPanel(getSelectedProtocol(checkedId));
            }
        });

        certAuthGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {}
        });
    }

    /**
     * Reports success when ApiServicePreferences returns no exception. Otherwise its message is
     * shown in an alert and false keeps the dialog open for correction.
     */
    private boolean savePreferences() {
        Exception error = ApiServicePreferences.savePreferences(getContext(),
                getSelectedProtocol(),
                getSelectedCertAuth(),
                urls,
                getSelectedGID());

        boolean status = error == null;

        if (!status) {
            Utils.alert(getContext(), error.getMessage());
        }

        return status;
    }
}
