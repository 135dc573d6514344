/*
 * Shows a list of NewDeviceBean as rows, each with the device's logo loaded through ImageLoader
 * and a text that says whether its bind result code was 0 (added) or anything else (not added).
 * Clicks on a row go to an optional OnItemClickListener, set after construction, with the row's
 * current position.
 */
package me.welvelor.hummingbird.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.welvelor.hekrsdk.bean.NewDeviceBean;
import me.welvelor.hummingbird.R;

/**
 * The devices of an add in a row: each one's logo, and whether it was added.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final LayoutInflater inflater;
    /**
     * The caller's list is kept as given, so changes to it show only after the caller notifies
     * this adapter.
     */
    private final List<NewDeviceBean> devices;
    /**
     * May stay null; clicks are then ignored.
     */
    private OnItemClickListener listener;

    public GalleryAdapter(Context context, List<NewDeviceBean> devices) {
        this.inflater = LayoutInflater.from(context);
        this.devices = devices;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        NewDeviceBean device = devices.get(position);
        ImageLoader.getInstance().displayImage(device.getLogo(), holder.logo);
        // Only code 0 counts as added; any other code, for example 1, shows the not-added text.
        holder.result.setText(device.getBindResultCode() == 0 ? R.string.gallery_device_added : R.string.gallery_device_not_added);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time rather than taken from onBindViewHolder,
                    // so it stays right after rows move; RecyclerView gives NO_POSITION (-1) for a
                    // holder that is being removed.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView result;

        Holder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.gallery_item_logo);
            result = itemView.findViewById(R.id.gallery_item_result);
        }
    }
}
