/*
 * Shows a company's credentials from intent extras: licence and identity images, up to four honor
 * certificates and an identity-verified mark. initViews passes each image URL to loadImg, which
 * sets the drawable on its view when it arrives. A popup holding the large licence image is built
 * on the licence view and shown right away, and its close button hides it.
 */
package com.lanvavio.android.design591.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.baselib.util.ImageLoaderUtils;
import com.lanvavio.android.design591.R;
import com.lanvavio.android.design591.base.BaseActivity;
import com.lanvavio.android.design591.view.PopupWindowView;

import java.util.ArrayList;

/**
 * 公司資質
 * 
 * 
 */
public class CompanyQualityActivity extends BaseActivity {
	static final String TAG = "CompanyQualityActivity";

	private Context mContext;
	private String licence;
	private String bigLicence;
	private String identity;
	private String identityCheck;
	private ArrayList<String> honor;
	private ImageButton headLeftBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.design_activity_company_quality);
		mContext = this;

		Bundle bunde = getIntent().getExtras();
		licence = bunde.getString("licence");
		bigLicence = bunde.getString("bigLicence");
		identity = bunde.getString("identity");
		identityCheck = bunde.getString("identityCheck");
		// honor may be absent; it is checked for null before use.
		honor = bunde.getStringArrayList("honor");

		initViews();
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		headLeftBtn = (ImageButton) findViewById(R.id.head_left_btn);

		headLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final ImageView licenceImg = (ImageView) findViewById(R.id.licence); // 營業執照
		ImageView identityImg = (ImageView) findViewById(R.id.identity); // 身分證
		ImageView honorImg01 = (ImageView) findViewById(R.id.honor01); // 榮譽證書1
		ImageView honorImg02 = (ImageView) findViewById(R.id.honor02); // 榮譽證書2
		ImageView honorImg03 = (ImageView) findViewById(R.id.honor03); // 榮譽證書3
		ImageView honorImg04 = (ImageView) findViewById(R.id.honor04); // 榮譽證書4
		TextView identityCheckTv = (TextView) findViewById(R.id.identity_auth);
		LinearLayout honorLayout = (LinearLayout) findViewById(R.id.honor_layout); // 榮譽證書

		loadImg(licence, licenceImg);
		loadImg(identity, identityImg);

		// Only honor sizes 1 to 4 load anything; 0 or more than 4 leaves every honor view
		// untouched. Only the 3- and 4-item cases make the honor layout visible, so with 1 or 2 it
		// keeps its layout-file visibility. Size 1 hides the second slot and size 3 hides the
		// fourth.
		if (honor != null) {
			if (honor.size() == 1) {
				loadImg(honor.get(0), honorImg01);
				honorImg02.setVisibility(View.GONE);
			} else if (honor.size() == 2) {
				loadImg(honor.get(0), honorImg01);
				loadImg(honor.get(1), honorImg02);
			} else if (honor.size() == 3) {
				loadImg(honor.get(0), honorImg01);
				loadImg(honor.get(1), honorImg02);
				loadImg(honor.get(2), honorImg03);
				honorLayout.setVisibility(View.VISIBLE);
				honorImg04.setVisibility(View.GONE);
			} else if (honor.size() == 4) {
				loadImg(honor.get(0), honorImg01);
				loadImg(honor.get(1), honorImg02);
				loadImg(honor.get(2), honorImg03);
				loadImg(honor.get(3), honorImg04);
				honorLayout.setVisibility(View.VISIBLE);
			}
		}

		// The identityCheck extra must be present, since a null value throws here.
		if (identityCheck.equals("1")) {
			identityCheckTv.setVisibility(View.VISIBLE);
		}

		// ----- boost licence ----
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because the view becomes the popup's content.
		View view = mLayoutInflater.inflate(R.layout.design_company_licence_pop, null);
		ImageView licenceBigImg = (ImageView) view.findViewById(R.id.licence);
		ImageView licenceClose = (ImageView) view.findViewById(R.id.licence_close);
		loadImg(bigLicence, licenceBigImg);

		final PopupWindowView mPopupWindowView = new PopupWindowView(mContext, view, licenceImg, -1, -1);
		mPopupWindowView.setPopLocation(0, -450);
		mPopupWindowView.show();

		licenceClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only hides the popup; nothing in this class shows it again after it is closed.
				mPopupWindowView.hide();
			}
		});

	}

	/**
	 * A null URL leaves the view unchanged. A new ImageLoaderUtils is made per call. The drawable
	 * can come back at once as the return value or later through the callback; either path sets
	 * it, and a null drawable is skipped.
	 */
	private void loadImg(final String imageUrl, final ImageView companyImg) {
		if (imageUrl != null) {
			ImageLoaderUtils mImageLoaderUtils = new ImageLoaderUtils(mContext);
			Drawable cachedImage = mImageLoaderUtils.loadDrawable(imageUrl, new ImageLoaderUtils.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (imageDrawable != null) {
						companyImg.setImageDrawable(imageDrawable);
					}
				}
			});
			if (cachedImage != null) {
				companyImg.setImageDrawable(cachedImage);
			}
		}
	}
}
