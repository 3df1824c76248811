/*
 * Adapter in which all rows share one view type at a time. While the list is outdated and empty it
 * reports four placeholder rows that bind nothing; otherwise it reports one clickable package row
 * per item. The outdated flag changes through setOutdated, while addAll and clearUpdates change
 * items, and each of them notifies the view itself. Clicks on package rows go to the listener
 * given at construction, with the item and its position at click time.
 */
package listing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import adapter.PackageAdapter;

import app.tracking.databinding.FlagBinding;
import app.tracking.databinding.PackageBinding;
import app.tracking.databinding.PackageCardBinding;

import br.com.melvovo.android.model.Package;

import java.util.List;

/**
 * Package rows bound with PackageCardBinding (view_package_item). A list that is outdated and has
 * no packages yet shows placeholder rows (view_package_item_placeholder) while it loads.
 */
public class PackageAdapterImpl extends PackageAdapter<Package> {

    /**
     * View types returned by getItemViewType; onCreateViewHolder inflates a different binding for
     * each.
     */
    public static final int TYPE_PACKAGE = 0;
    public static final int TYPE_PLACEHOLDER = 1;
    /**
     * The row count reported while placeholders show, whatever items holds.
     */
    public static final int PLACEHOLDER_COUNT = 4;

    /**
     * Passed to the bindings' inflate; null uses the default component.
     */
    public final Object bindingComponent;

    /**
     * A new list has not been loaded yet, so it starts outdated.
     */
    public boolean outdated = true;

    public PackageAdapterImpl(ItemClickListener<Package> listener, Object bindingComponent) {
        super(listener);
        this.bindingComponent = bindingComponent;
    }

    public boolean isOutdated() {
        return outdated;
    }

    /**
     * A full refresh is needed because the row count can jump: an empty list that goes outdated
     * moves from 0 rows to 4 placeholders.
     */
    public void setOutdated(boolean outdated) {
        this.outdated = outdated;
        notifyDataSetChanged();
    }

    public boolean isShowingPlaceholders() {
        return outdated && items.isEmpty();
    }

    @Override
    public void addAll(@NonNull List<Package> newItems) {
        // Placeholders show only while items is empty, so this turns four placeholder rows into
        // items.size() package rows; only a full data set change covers that change of count and
        // type.
        if (isShowingPlaceholders()) {
            items.addAll(newItems);
            notifyDataSetChanged();
        } else {
            super.addAll(newItems);
        }
    }

    /**
     * Takes the update mark off the package at position, after its detail screen was seen.
     */
    public void clearUpdates(int position) {
        getItem(position).setHasUpdates(false);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return isShowingPlaceholders() ? PLACEHOLDER_COUNT : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position is ignored. An outdated list that already has items shows them as packages, and
        // only an empty one shows placeholders.
        return isShowingPlaceholders() ? TYPE_PLACEHOLDER : TYPE_PACKAGE;
    }

    @NonNull
    @Override
    public BindingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_PLACEHOLDER)
            return new BindingHolder(FlagBinding.inflate(inflater, parent, false, bindingComponent));

        final BindingHolder holder = new BindingHolder(PackageBinding.inflate(inflater, parent, false, bindingComponent));
        // Only package rows get a click listener, so taps on placeholders do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time because the holder is reused for other rows.
                // NO_POSITION comes while the row is being removed or a layout is pending, and
                // such clicks are dropped.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION)
                    listener.onItemClick(view, getItem(position), position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BindingHolder holder, int position) {
        // Placeholders have no data to bind.
        if (getItemViewType(position) == TYPE_PLACEHOLDER)
            return;

        ((PackageCardBinding) holder.binding).setPackage(getItem(position));
        // Binding at once keeps a reused row from showing the previous package until the next
        // frame.
        holder.binding.executePendingBindings();
    }
}
