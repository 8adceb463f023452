/*
 * getView fills each row from its Channel, finding the layout and view ids by name through
 * ClassUtil.getIDfromR. It then starts one thread per drawn row to download that channel's image.
 * The thread posts the bitmap to the main looper, where it is set on whichever ImageView in the
 * list still carries the image's address as its tag.
 */
package com.zalvavex.payment.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavex.payment.model.Channel;
import com.zalvavex.payment.utils.ClassUtil;
import com.zalvavex.payment.utils.L;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * The mall's rows, one a channel: its image, title and description. An image is fetched off the
 * main thread and set on the row that the list finds by the image's address; it stays empty when
 * it can't be fetched.
 */
public class PayAdapter extends BaseAdapter {
	private final Context context;
	private final List<Channel> channels;
	private final ListView listView;
	/**
	 * Bound to the main looper so the bitmap is set on the UI thread, which the fetch thread may
	 * not touch.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public PayAdapter(Context context, List<Channel> channels, ListView listView) {
		this.context = context;
		this.channels = channels;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids follow the list's order rather than the channel.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Recycled rows keep their child views; only a new row is inflated.
		if (row == null) {
			row = LayoutInflater.from(context).inflate(ClassUtil.getIDfromR(context, "layout", "elex_pay_listitem"), parent, false);
		}
		Channel channel = channels.get(position);
		((TextView) row.findViewById(ClassUtil.getIDfromR(context, "id", "ItemTitle_pay"))).setText(channel.getTitle());
		((TextView) row.findViewById(ClassUtil.getIDfromR(context, "id", "ItemText_pay"))).setText(channel.getDesc());
		ImageView image = (ImageView) row.findViewById(ClassUtil.getIDfromR(context, "id", "ItemImage_pay"));
		// Clearing first stops a recycled row from showing the previous channel's image until its
		// own one arrives.
		image.setImageBitmap(null);
		// The tag ties the row to its pending download. If the row is reused for another channel
		// before the fetch ends, the tag changes, findViewWithTag no longer finds it, and the late
		// bitmap is dropped.
		image.setTag(channel.getImage());
		// No result is cached, so every getView call for a row downloads its image again.
		fetch(channel.getImage());
		return row;
	}

	private void fetch(final String address) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(address).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Looked up again on the main thread because the row seen in getView
							// may have been reused by now.
							ImageView image = (ImageView) listView.findViewWithTag(address);
							if (image != null) {
								image.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					// A bad address or network error ends here, and the row keeps the null bitmap
					// set in getView.
					L.d("no image " + address + ": " + e);
				}
			}
		}).start();
	}
}
