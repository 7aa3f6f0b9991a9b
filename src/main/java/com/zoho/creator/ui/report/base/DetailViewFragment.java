package com.zoho.creator.ui.report.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zoho.creator.ui.base.ZCFragment;

/** The record summary: a record's fields by data block. */
public class DetailViewFragment extends ZCFragment {

    private View fragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 9");
    }

    @Override
    public void reloadComponent() {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 9");
    }

    @Override
    public View getFragmentView() {
        return fragmentView;
    }
}
