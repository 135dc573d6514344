/*
 * Shows a list of UserFileBean.ContentBean as rows, each with the file's original name as text and
 * its CDN URL loaded as a picture through ImageLoader.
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

import me.welvelor.hekrsdk.bean.UserFileBean;
import me.welvelor.hummingbird.R;

/**
 * The user's files, each as its picture and its name.
 */
public class UserFilesAdapter extends RecyclerView.Adapter<UserFilesAdapter.FileHolder> {

    private final Context context;
    /**
     * Held as passed in and read on each bind and count, so changes made to it need a notify from
     * the caller.
     */
    private final List<UserFileBean.ContentBean> list;

    public UserFilesAdapter(Context context, List<UserFileBean.ContentBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for its layout params but not attached, because RecyclerView
        // adds the row itself.
        return new FileHolder(LayoutInflater.from(context).inflate(R.layout.item_user_file, parent, false));
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        UserFileBean.ContentBean file = list.get(position);
        holder.name.setText(file.getFileOriginName());
        // The loader sets the picture later, off the calling thread; a reused holder gets the new
        // URL's request for the same ImageView.
        ImageLoader.getInstance().displayImage(file.getFileCDNUrl(), holder.image);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class FileHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        FileHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_file);
            name = itemView.findViewById(R.id.tv_file_name);
        }
    }
}
