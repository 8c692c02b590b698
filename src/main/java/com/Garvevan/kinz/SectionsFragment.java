/*
 * Lists the sections of one branch and opens the books of a tapped section. newInstance stores the
 * branch name in the arguments bundle. onCreateView reads it back, asks DataManager for the
 * branch, and fills the list through SectionAdapter with this fragment as the click listener. A
 * tap replaces the fragment_container content with a BooksFragment.
 */
package com.Garvevan.kinz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SectionsFragment extends Fragment implements SectionAdapter.OnSectionClickListener {
    private String branchName;
    private RecyclerView recyclerView;

    /**
     * The name goes in the arguments bundle because the framework keeps arguments when it
     * recreates the fragment.
     */
    public static SectionsFragment newInstance(String branchName) {
        SectionsFragment fragment = new SectionsFragment();
        Bundle args = new Bundle();
        args.putString("branchName", branchName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sections, container, false);

        this.recyclerView = view.findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        if (getArguments() != null) {
            this.branchName = getArguments().getString("branchName");
        }

        // If there are no arguments or no branch matches, no adapter is set and the list stays
        // empty.
        Branch branch = DataManager.getBranchByName(this.branchName);
        if (branch != null) {
            SectionAdapter adapter = new SectionAdapter(branch.getSections(), this);
            this.recyclerView.setAdapter(adapter);
        }

        return view;
    }

    @Override
    public void onSectionClick(Section section) {
        BooksFragment booksFragment = BooksFragment.newInstance(section);
        // addToBackStack makes Back return to this section list.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, booksFragment)
                .addToBackStack(null)
                .commit();
    }
}
