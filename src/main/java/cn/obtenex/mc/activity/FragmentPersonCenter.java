/*
 * Shows the signed-in user's name, company and avatar, and routes taps on the profile rows to
 * other screens. It also logs out after a confirmation, and it replaces the avatar through a chain
 * of activity results. The avatar tap opens a camera-or-gallery dialog, and the image from either
 * source goes to ClipImageActivity for cropping. The cropped bytes come back, are written to a
 * file and uploaded, and on success the server's avatar URL is saved into the stored user while
 * the local file is displayed. The profile is reread from Config on every onResume.
 */
package cn.obtenex.mc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtenex.mc.BaseFragment;
import cn.obtenex.mc.Config;
import cn.obtenex.mc.R;
import cn.obtenex.mc.api.Api;
import cn.obtenex.mc.api.HttpResult;
import cn.obtenex.mc.bean.UserBean;
import cn.obtenex.mc.customview.CircleImageView;
import cn.obtenex.mc.customview.clipview.ImageTool;
import cn.obtenex.mc.util.ImageLoaderAbs;
import cn.obtenex.mc.util.ImageLoaderSub;
import cn.obtenex.mc.util.ImageUtil;
import cn.obtenex.mc.util.ViewInjects;
import cn.obtenex.mc.util.ViewUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPersonCenter extends BaseFragment {

	// 使用照相机拍照获取图片
	private static final int CAMERA_REQUEST_CODE = 1;
	// 裁剪图片的结果
	private static final int RESULT_REQUEST_CODE = 2;
	// 使用相册中的图片
	private static final int IMAGE_REQUEST_CODE = 3;

	private View mModifypwdLin;
	private View mDownManagerLin;
	private View mFeedbackLin;
	private View mCollectLin;
	private CircleImageView mAvatarCiv;
	private TextView mNameTv;
	private TextView mGoTv;
	private TextView mHospitalTv;
	private TextView mloginoutTv;
	private Dialog mDialog;
	private ImageView ivCamera;
	private ImageView ivPhonto;
	/**
	 * Content URI the camera writes its photo into; it is read again when the camera result
	 * arrives.
	 */
	Uri photoUri;
	// photoUri 为空时的备用地址
	Uri photoUri_new;
	/**
	 * Created in fragmentInit; initData sets its placeholder images before each display.
	 */
	private ImageLoaderAbs imageLoader;

	@Override
	protected int getFragmentId() {
		return R.layout.ui_person_center;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only once, so profile changes saved by other screens appear on
		// return.
		initData();
	}

	@Override
	protected void fragmentInit() {
		setTitle(getString(R.string.title_person), 0);
		imageLoader = new ImageLoaderSub();
		mAvatarCiv = (CircleImageView) mView.findViewById(R.id.circleViewAvatar);
		mNameTv = (TextView) mView.findViewById(R.id.tvPersonName);
		mHospitalTv = (TextView) mView.findViewById(R.id.tvHospital);
		mGoTv = (TextView) mView.findViewById(R.id.tvGo);
		mCollectLin = mView.findViewById(R.id.linCollect);
		mDownManagerLin = mView.findViewById(R.id.linDownManager);
		mFeedbackLin = mView.findViewById(R.id.linFeedback);
		mModifypwdLin = mView.findViewById(R.id.linModifypwd);
		mloginoutTv = (TextView) mView.findViewById(R.id.btn_loginout);
		mAvatarCiv.setOnClickListener(this);
		mGoTv.setOnClickListener(this);
		mCollectLin.setOnClickListener(this);
		mDownManagerLin.setOnClickListener(this);
		mFeedbackLin.setOnClickListener(this);
		mModifypwdLin.setOnClickListener(this);
		mloginoutTv.setOnClickListener(this);
	}

	@Override
	protected void onTitleClick(View v) {

	}

	@Override
	protected void onViewClick(int viewId) {

		// Ids not listed here are ignored.
		switch (viewId) {
		case R.id.circleViewAvatar:
			showDialog();
			break;
		case R.id.tvGo:
			getActivity().startActivity(new Intent(getActivity(), MyInfoActivity.class));
			break;
		case R.id.linCollect:
			getActivity().startActivity(new Intent(getActivity(), MyCollectActivity.class));
			break;
		case R.id.linDownManager:
			getActivity().startActivity(new Intent(getActivity(), VideoDownLoadActivity.class));
			break;
		case R.id.linFeedback:
			getActivity().startActivity(new Intent(getActivity(), FeedBackActivity.class));
			break;
		case R.id.linModifypwd:
			getActivity().startActivity(new Intent(getActivity(), ModifyPwdActivity.class));
			break;
		case R.id.btn_loginout:
			loginOut();
			break;
		}
	}

	private void initData() {
		// Placeholder images are set again before every display call.
		imageLoader.setShowStubImage(R.drawable.moren, R.drawable.moren);
		UserBean uBean = Config.getUserBean(getActivity());
		// With no stored user, the views keep whatever text and image they already show.
		if (uBean != null) {
			mNameTv.setText(uBean.getName());
			mNameTv.setText(uBean.getName());
			mHospitalTv.setText(uBean.getCompany());
			imageLoader.displayImage(uBean.getAvatar(), mAvatarCiv);
		}
	}

	private void loginOut() {
		ViewUtils.getCommonDialog(getActivity(), getString(R.string.my_loginout_tiltle),
				getString(R.string.sure), true, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The request is sent only after the user confirms, and it carries the
						// saved token.
						Api.loginout(Config.Token.getToken(getActivity()), getActivity(),
								new HttpResult(getActivity(), "") {

									@Override
									public void onSuccess(JSONArray response) {
										// Only the JSONArray form of onSuccess is overridden, so
										// local sign-out and the jump to the login screen happen
										// only for a success response delivered as an array.
										super.onSuccess(response);
										Config.loginOut(getActivity());
										getActivity().startActivity(
												new Intent(getActivity(), LoginActivity.class));
									}

								});
					}
				});

	}

	/**
	 * 
	 * 显示选择相机还是相册
	 */
	public void showDialog() {
		// A new dialog is built on each avatar tap and kept in mDialog so that doUploadAvatar can
		// dismiss it later.
		mDialog = new Dialog(getActivity(), R.style.MyDialog);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.show_dialog, null);
		ivCamera = (ImageView) view.findViewById(R.id.iv_camera);
		ivPhonto = (ImageView) view.findViewById(R.id.iv_photo);
		mDialog.setContentView(view);
		ivCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ImageTool.hasSdcard()) {
					ContentResolver cr = getActivity().getContentResolver();
					// An empty MediaStore row is inserted first so that the camera gets a content
					// URI to write the full-size photo to through EXTRA_OUTPUT.
					photoUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
					Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					in.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					startActivityForResult(in, CAMERA_REQUEST_CODE);
				} else {
					// Without external storage, the camera is not started and only a toast is
					// shown.
					ViewInjects.toastCenter(getActivity(), getString(R.string.not_SD_card));
				}
			}
		});
		ivPhonto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picked image's URI comes back in the result intent's data under
				// IMAGE_REQUEST_CODE.
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			}
		});
		mDialog.show();
	}

	/**
	 * 
	 * 回传图片解析结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and the super call is made only for RESULT_OK.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				// photoUri 为空时使用备用地址
				if (null == photoUri) {
					// photoUri_new is read only here.
					photoUri = photoUri_new;
				}
				startPhotoZoom(photoUri);
				break;
			case RESULT_REQUEST_CODE:
				// 裁剪完成，保存并上传头像
				if (null != data) {
					getImageToView(data);
				}
				break;

			case IMAGE_REQUEST_CODE:
				// 选择了相册的图片
				Uri uri = data.getData();
				// A gallery image goes through the same crop step as a camera photo.
				startPhotoZoom(uri);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent();
		intent.setData(uri);
		intent.setClass(getActivity(), ClipImageActivity.class);
		// The crop result comes back under RESULT_REQUEST_CODE and is then handled by
		// getImageToView.
		startActivityForResult(intent, RESULT_REQUEST_CODE); // 这是一个异步操作
	}

	private void getImageToView(Intent data) {
		// The cropped image arrives as encoded bytes in the "images" extra; if that extra holds no
		// bytes, nothing is saved or uploaded.
		byte[] bytes = data.getExtras().getByteArray("images");
		if (bytes != null) {
			Bitmap photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (ImageTool.hasSdcard()) {
				// The chosen path is stored in the static Config.AVATAR_PICTURE_PATH, which the
				// upload callback reads later to display the local file. Without external storage,
				// a PNG named after the current time in milliseconds is placed in the app's
				// internal files directory.
				Config.AVATAR_PICTURE_PATH = Config.getImagePath();
			} else {
				Config.AVATAR_PICTURE_PATH = getActivity().getFilesDir().getAbsolutePath()
						+ File.separator + System.currentTimeMillis() + ".png";
			}
			ImageUtil.convertIconToFile(photo, Config.AVATAR_PICTURE_PATH);
			doUploadAvatar(new File(Config.AVATAR_PICTURE_PATH));
		}
	}

	/**
	 * 把头像提交到服务器端
	 * 
	 * @param file
	 */
	private void doUploadAvatar(File file) {
		// On success, the stored user's avatar is replaced by the response's "avatar" value and
		// saved, and then the local cropped file is displayed.
		Api.updateAvtar(file, getActivity(), new HttpResult(getActivity(), "") {

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				UserBean uBean;
				try {
					uBean = Config.getUserBean(getActivity());
					if (uBean != null) {
						uBean.setAvatar(response.getString("avatar"));
						Config.saveUser(getActivity(), uBean);
					}
					// The local file is shown even when no stored user exists.
					imageLoader.displayImage("file://" + Config.AVATAR_PICTURE_PATH, mAvatarCiv);
				} catch (JSONException e) {
					// A response without an "avatar" string throws here, so the stored user is not
					// saved and the avatar view keeps its old image.
					e.printStackTrace();
				}

			}

		});
		// The choice dialog closes as soon as the upload starts, without waiting for the response.
		mDialog.dismiss();
	}

}
