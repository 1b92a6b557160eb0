/*
 * Shows one remote image full screen with pinch zoom. newInstance stores the image path in the
 * arguments and onCreate reads it back. onCreateView wires the ImageView to a PhotoViewAttacher
 * and finds the progress indicator, then onActivityCreated starts the download. The loading
 * listener shows the indicator when loading starts and hides it on failure or success. On failure
 * it toasts a message chosen by failure type, and on success it refreshes the attacher once the
 * bitmap is in place; tapping the photo finishes the host activity.
 */
package com.altania.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.altania.caruu.R;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;
import com.altania.view.CircleProgressBar;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 大图片查看
 */
@SuppressLint("ValidFragment")
public class ImageDetailFragment extends Fragment {
	private ImageView mImageView;
	private PhotoViewAttacher mAttacher;
	private String mImageUrl;
	private CircleProgressBar progressDialog;

	/**
	 * The path goes in the arguments bundle rather than a field so it comes back when the system
	 * rebuilds the fragment; onCreate reads it under the same "url" key.
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_image_detail, container, false);
		mImageView = (ImageView) v.findViewById(R.id.image);
		mImageView.setClickable(true);
		// The attacher adds zoom and pan gestures to the ImageView and supplies the photo-tap
		// callback registered below.
		mAttacher = new PhotoViewAttacher(mImageView);

		// 点击图片关闭界面
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				// This finishes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});

		progressDialog = (CircleProgressBar) v.findViewById(R.id.loading);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so mImageView and progressDialog already exist. The full
		// address is the base URL, then ConstantUtils.PATH_ADD, then the stored path.
		ImageLoader.getInstance().displayImage(
				OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + mImageUrl,
				mImageView, Utils.setDefaultImageOptions(),
				new SimpleImageLoadingListener() {

					/**
					 * 开始加载 
					 */
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						if (progressDialog != null) {
							progressDialog.setVisibility(View.VISIBLE);
						}
					}

					/**
					 * 加载失败
					 */
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// The callback can arrive after the fragment has left its activity, and
						// every resource lookup and the toast below need that activity.
						if (getActivity() == null) {
							return;
						}
						String message = null;
						// Each failure type listed here picks its own string resource for the
						// toast.
						switch (failReason.getType()) {
						case IO_ERROR:
							message = getActivity().getResources().getString(R.string.str_downloadError);
							break;
						case DECODING_ERROR:
							message = getActivity().getResources().getString(R.string.str_picturedisplayed_erroe);
							break;
						case NETWORK_DENIED:
							message = getActivity().getResources().getString(R.string.str_download_networkError);
							break;
						case OUT_OF_MEMORY:
							message = getActivity().getResources().getString(R.string.str_picture_displayError);
							break;
						case UNKNOWN:
							message = getActivity().getResources().getString(R.string.str_picture_unknownError);
							break;
						}
						ToastUtils.showToast(getActivity(), message);

						if (progressDialog != null) {
							progressDialog.setVisibility(View.GONE);
						}
					}

					/**
					 * 加载成功完成 
					 */
					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						if (progressDialog != null) {
							progressDialog.setVisibility(View.GONE);
						}
						// The attacher recomputes its display matrix for the new drawable's size,
						// so zoom and fit follow the loaded bitmap rather than the placeholder.
						mAttacher.update();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page timing, paired with onPageEnd under the same name in onPause.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
}
