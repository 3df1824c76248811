package adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.tracking.databinding.FlagContainerBinding;
import app.tracking.databinding.TrackingBinding;

import br.com.melvovo.android.BR;
import br.com.melvovo.android.model.Tracking;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracking events of a package, newest first, one TrackingEventBinding row each. While loading,
 * placeholder rows follow the events.
 */
public class TrackingAdapter extends RecyclerView.Adapter<TrackingAdapter.ViewHolder> {

    private static final int VIEW_TYPE_TRACKING = 0;
    private static final int VIEW_TYPE_PLACEHOLDER = 1;

    /**
     * Rows shown while the first load runs.
     */
    private static final int PLACEHOLDER_COUNT = 3;

    private final List<Tracking> trackings = new ArrayList<>();
    private boolean loading = true;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ViewDataBinding binding;

        public ViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Removes the events and tells the list they are gone.
     */
    public void clear() {
        int count = trackings.size();
        trackings.clear();
        notifyItemRangeRemoved(0, count);
    }

    /**
     * Adds or removes the placeholder rows after the events.
     */
    public void setLoading(boolean loading) {
        if (this.loading == loading) {
            return;
        }
        this.loading = loading;
        if (loading) {
            notifyItemRangeInserted(trackings.size(), PLACEHOLDER_COUNT);
        } else {
            notifyItemRangeRemoved(trackings.size(), PLACEHOLDER_COUNT);
        }
    }

    /**
     * Adds the events without notifying: the caller tells the list which rows came in.
     */
    public void addAll(List<Tracking> items) {
        trackings.addAll(items);
    }

    @Override
    public int getItemCount() {
        return trackings.size() + (loading ? PLACEHOLDER_COUNT : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < trackings.size() ? VIEW_TYPE_TRACKING : VIEW_TYPE_PLACEHOLDER;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_PLACEHOLDER) {
            return new ViewHolder(FlagContainerBinding.inflate(inflater, parent, false));
        }
        return new ViewHolder(TrackingBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_TRACKING) {
            holder.binding.setVariable(BR.tracking, trackings.get(position));
            holder.binding.executePendingBindings();
        }
    }
}
