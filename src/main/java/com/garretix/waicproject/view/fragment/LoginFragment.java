/*
 * First login step: collects an 11-character number, has LoginActivity send it to the code
 * endpoint, and switches to the code-entry fragment when that request succeeds. A TextWatcher
 * enables the next button only at exactly 11 characters, and clicks on it are filtered by
 * AntiShakeUtils over 1000 ms. The close button opens an exit-confirmation dialog held in
 * exitDialog. The host must be a LoginActivity, as both the send and the fragment switch go
 * through casts to it.
 */
package com.garretix.waicproject.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garretix.waicproject.R;
import com.garretix.waicproject.tools.AntiShakeUtils;
import com.garretix.waicproject.tools.Tools;
import com.garretix.waicproject.view.activity.BaseActivity;
import com.garretix.waicproject.view.activity.LoginActivity;
import com.garretix.waicproject.view.dialog.CommonDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class LoginFragment extends BaseFragment implements TextWatcher, View.OnClickListener {
    private EditText editText;
    private ImageButton imageButton;
    private TextView tvError;
    private CommonDialog exitDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This screen uses light status-bar text; onHiddenChanged reapplies it when the fragment
        // is shown again.
        if(getImmersionBar()!=null) {
            getImmersionBar().statusBarDarkFont(false).init();
        }
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editText = view.findViewById(R.id.edit_number);
        editText.addTextChangedListener(this);
        imageButton = view.findViewById(R.id.ib_next);
        imageButton.setOnClickListener(this);
        // Disabled until onTextChanged sees exactly 11 characters.
        imageButton.setEnabled(false);
        tvError  = view.findViewById(R.id.error_tv);
        view.findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Counts characters of any kind, so 10 or 12 characters disable the button and exactly 11
        // enable it.
        if(s.toString().length()==11){
            imageButton.setEnabled(true);
        }else{
            imageButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ib_next:
                // Returns early when AntiShakeUtils judges this a repeat click within 1000 ms, so
                // one tap cannot send several requests.
                if (AntiShakeUtils.isInvalidClick(view, 1000L)) {
                    return;
                }
            String number = editText.getText().toString();
            // The length is checked again at click time. A wrong length shows the error text
            // instead of sending.
            if(number.length()==11){
                ((BaseActivity)getActivity()).showLoading();
                   ((LoginActivity)getActivity()).sendPhoneToService("https://ai.service.example/api.php/code/send",number,new StringCallback() {
                       @Override
                       public void onSuccess(Response<String> response) {
                         ((LoginActivity)getActivity()).showYZMFragment();
                       }
                   });

            }else{
                tvError.setVisibility(View.VISIBLE);
            }
                break;
            case R.id.close:
               closeDialog();
                break;
        }
    }

    /**
     * Dismisses any existing dialog before building a new one, so at most one exit dialog is
     * referenced. The exit button dismisses it and finishes the activity; the other button only
     * dismisses it.
     */
    private void closeDialog(){
        try {
            if(exitDialog!=null){
                exitDialog.dismiss();
                exitDialog = null;
            }
            exitDialog = new CommonDialog.Builder(getActivity())
                    .setContentView(R.layout.login_fragment_exit_layout)
                    .setCancelable(false)
                    .fullWidth()
                    .fullScreen()
                    .show();
            exitDialog.getView(R.id.ib_eixt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(exitDialog!=null){
                        exitDialog.dismiss();
                        exitDialog = null;
                    }
                    if(getActivity()!=null){
                        getActivity().finish();
                    }
                }
            });
            exitDialog.getView(R.id.ib_iknow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(exitDialog!=null){
                        exitDialog.dismiss();
                        exitDialog = null;
                    }
                }
            });
        }catch (Exception e){
           e.printStackTrace();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            if(getImmersionBar()!=null){
                getImmersionBar().statusBarDarkFont(false).init();
            }
        }else{
            // Hides the soft keyboard from the number field when the fragment is hidden.
            Tools.hindSoftKeyBord(getContext(),editText);
        }
    }
}
