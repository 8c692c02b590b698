/*
 * Feeds a list of Section objects to a RecyclerView, inflating one section_item row per entry and
 * showing the section's name. A tap on a row is forwarded to the OnSectionClickListener passed in
 * at construction. The list is held by reference, so what it contains when a row binds decides
 * what that row shows.
 */
package com.Garvevan.kinz;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.SectionViewHolder> {
    private OnSectionClickListener listener;
    private List<Section> sections;

    public interface OnSectionClickListener {
        void onSectionClick(Section section);
    }

    public SectionAdapter(List<Section> sections, OnSectionClickListener listener) {
        this.sections = sections;
        this.listener = listener;
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches rows itself; passing parent
        // still lets the row's layout parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_item, parent, false);
        return new SectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position) {
        Section section = this.sections.get(position);
        holder.bind(section);
    }

    @Override
    public int getItemCount() {
        return this.sections.size();
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView sectionName;
        ImageView sectionIcon;

        SectionViewHolder(View itemView) {
            super(itemView);
            this.sectionName = itemView.findViewById(R.id.sectionName);
            this.sectionIcon = itemView.findViewById(R.id.sectionIcon);
        }

        void bind(Section section) {
            this.sectionName.setText(section.getName());
            // The click listener is set again on every bind, so a recycled row reports the section
            // it shows now and not an earlier one.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSectionClick(section);
                }
            });
        }
    }
}
