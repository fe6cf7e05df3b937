/*
 * Edits one receiving address: contact name, phone and address text. newInstance stores the
 * address bean in the arguments, onViewCreated copies its fields into the edit boxes and keeps its
 * guid, and the host reads the edited values back through the getters.
 */
package com.garretix.waicproject.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garretix.waicproject.R;
import com.garretix.waicproject.bean.ReciveAddressBean;

public class ReciveAddressFragment extends Fragment {
    private EditText etReciveRen;
    private EditText etPhone;
    private EditText etAddress;
    private String guid;

    /**
     * The bean goes into the arguments under "dataBean", which is the key onViewCreated reads
     * back; fragment arguments are kept when the fragment is recreated.
     */
    public static ReciveAddressFragment newInstance(ReciveAddressBean.DataBean dataBean){
        Bundle bundle = new Bundle();
        bundle.putSerializable("dataBean",dataBean);
        ReciveAddressFragment reciveAddressFragment = new ReciveAddressFragment();
        reciveAddressFragment.setArguments(bundle);
        return reciveAddressFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recive_address, container, false);
        return view;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null bean leaves all three boxes empty and guid null, which the host can use to treat
        // this as a new address.
        ReciveAddressBean.DataBean dataBean = (ReciveAddressBean.DataBean)getArguments().getSerializable("dataBean");
        etReciveRen = (EditText)view.findViewById(R.id.edit_recive_ren);
        etPhone = (EditText)view.findViewById(R.id.edit_phone);
        etAddress = (EditText)view.findViewById(R.id.edit_address);
        if(dataBean!=null) {
            etReciveRen.setText(dataBean.getUsername());
            etPhone.setText(dataBean.getPhone());
            etAddress.setText(dataBean.getAddress());
            guid =  dataBean.getGuid();
        }
    }

    /**
     * The getters read the live text from the edit boxes, so they return values only after
     * onViewCreated has bound the views.
     */
    public String getReciveRenString(){
        return etReciveRen.getText().toString();
    }
    public String getPhoneString(){
        return etPhone.getText().toString();
    }
    public String getAddressString(){
        return etAddress.getText().toString();
    }

    public String getGuid() {
        return guid;
    }
}
