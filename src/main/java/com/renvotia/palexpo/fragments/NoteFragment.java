package com.renvotia.palexpo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvotia.palexpo.adapters.MyNoteRecyclerViewAdapter;
import com.renvotia.palexpo.models.notes.NoteRow;
import com.renvotia.palexpo.models.notes.NotesManager;

/**
 * The notes of one object (type and id), listed inside its detail screen. The host activity must
 * implement {@link OnListFragmentInteractionListener}.
 */
public class NoteFragment extends Fragment {

    private static final String ARG_TYPE_OBJECT = "type-object";
    private static final String ARG_ID_OBJECT = "id-object";

    private String mTypeObject;
    private int mIdObject = -1;
    private OnListFragmentInteractionListener mListener;

    public NoteFragment() {
    }

    public static NoteFragment newInstance(String typeObject, int idObject) {
        NoteFragment fragment = new NoteFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE_OBJECT, typeObject);
        args.putInt(ARG_ID_OBJECT, idObject);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mTypeObject = getArguments().getString(ARG_TYPE_OBJECT);
            mIdObject = getArguments().getInt(ARG_ID_OBJECT, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(new MyNoteRecyclerViewAdapter(getActivity(), NotesManager.getInstance().getNotesByObject(mIdObject, mTypeObject), mListener));
        return recyclerView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the detail screens: a tapped note, and a note removed from the list.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(NoteRow item);

        void onListFragmentDataChanged();
    }
}
