package com.free.camera.translator.view.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.free.camera.translator.R;
import com.free.camera.translator.controller.utils.History;

public class SettingsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Button clear = new Button(getActivity());
        clear.setText(R.string.clear_history);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                History.clear(getActivity());
            }
        });
        LinearLayout page = new LinearLayout(getActivity());
        page.addView(clear);
        return page;
    }
}
