/*
 * Shows a photo loaded from the path in the fragment arguments, separates background from
 * foreground natively on a background thread, and lets the user replace the shown image with
 * filtered versions or share it. The removal worker stores both parts in fields and then sets a
 * volatile flag, and the filter workers spin on that flag before filtering and posting the result
 * to the UI thread. A switch swaps in a mark listener that draws strokes onto a display copy and
 * onto a black mask, which the mark actions pass to native contour fitting. Lifecycle callbacks go
 * to the activity's Facebook helper.
 */
package com.quabenex.blurbackground;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.quabenex.util.Helper;
import com.quabenex.util.TouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.highgui.Highgui;

public class ImageShowFragment extends BaseFragment {
	/**
	 * Bitmap currently on screen after load, filter or reset; the share dialog publishes this one,
	 * and it stays null if the image file was missing.
	 */
	private Bitmap curImage = null;
	private TouchImageView imageView;
	/**
	 * Original image as read by Highgui.imread, which gives BGR channel order, so reset converts
	 * it to RGB before display.
	 */
	private Mat image;
	/**
	 * Parts produced by the removal worker started in onActivityCreated; the filter workers read
	 * them only once isBackgroundRemoved is true.
	 */
	private Mat backgroundImage;
	private Mat foregroundImage;
	/**
	 * Set true once by the removal worker and never cleared here, not even by reset; the blur
	 * button ignores clicks until it is true.
	 */
	private volatile boolean isBackgroundRemoved = false;
	/**
	 * Root of the inflated layout, through which the photo view and buttons are looked up.
	 */
	private LinearLayout imageShowLayout;
	
	// Mark touch listener, mark the foreground, when the
	// image do not detect correct, and then correct it.
	private Mat imageInDraw;
	/**
	 * Same size and type as image but zeroed, so only traced strokes are nonzero; this mask is
	 * what fitContourToForeground receives.
	 */
	Mat tmp_BWImage;
	/**
	 * Last point of the current stroke in image pixel coordinates; after a lift it is set to
	 * (-1,-1), and a negative x makes the next move start from the current point instead of
	 * joining the old stroke.
	 */
	private Point prePoint;
	/**
	 * Start of the current stroke, used on lift to close the outline in the mask.
	 */
	private Point firstTouchPoint;
	/**
	 * Maps each touch from view to bitmap pixel coordinates by inverting the view's image matrix,
	 * so strokes land on the right pixels at any zoom or pan. Example: if the matrix scales by 2
	 * and translates by 10, a touch at x=110 maps to (110-10)/2=50.
	 */
	public OnTouchListener markTouchListener= new OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float touchX = event.getX();
            float touchY = event.getY(); // Low level get XY
            
            Matrix m = new Matrix();
            imageView.getImageMatrix().invert(m);
            float[] pts = {touchX, touchY};
            m.mapPoints(pts);
            
            touchX = pts[0];
            touchY = pts[1];
            
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: //when touch initially
            	prePoint = new Point(touchX, touchY);
            	firstTouchPoint = prePoint;
                
                break;
                
            case MotionEvent.ACTION_MOVE:
                Point pt = new Point(touchX, touchY);
                
                if(prePoint.x < 0)
                	prePoint = pt;
                // The visible stroke is 5 pixels wide and green in either BGR or RGB order, while
                // the mask stroke is 2 pixels wide and white on every channel.
                Core.line(imageInDraw, prePoint, pt, new Scalar(0, 255, 0), 5, Core.LINE_8, 0);
                Core.line(tmp_BWImage, prePoint, pt, Scalar.all(255), 2, Core.LINE_8, 0);
                
                
                prePoint = pt;
                // Rebuilds the whole display bitmap on every move event, converting the BGR
                // drawing copy to RGB because matToBitmap treats three-channel Mats as RGB.
                Bitmap bm = Bitmap.createBitmap(imageInDraw.cols(), imageInDraw.rows(), Bitmap.Config.ARGB_8888);
                Mat imageRGB = new Mat();
                mainActivity.convertToRGB(imageInDraw.getNativeObjAddr(), imageRGB.getNativeObjAddr());
				
				Utils.matToBitmap(imageRGB, bm);
				imageView.setImageBitmap(bm);
				
                break;
                
            case MotionEvent.ACTION_UP: // When touch ends, close the mark back to the first point
                Point pt2 = new Point(touchX, touchY);
                // Only the mask gets the closing segment, so contour fitting sees a closed loop
                // while the display keeps the open stroke.
                Core.line(tmp_BWImage, pt2, firstTouchPoint, Scalar.all(255), 2, Core.LINE_8, 0);
                prePoint = new Point(-1, -1);
                
                break;
                
            default:
                // Other actions are not consumed, so the event is left for other handlers.
                return false;
            }
            
            return true;
        }
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.f_image_show_layout, container,
				false);
		imageShowLayout = (LinearLayout) v.findViewById(R.id.image_show_layout);
		// A private preferences file records whether the tutorial was shown; the flag defaults to
		// true, so the tutorial appears on first creation and the flag is cleared right after.
		SharedPreferences sharedPref = mainActivity.getSharedPreferences("first_open", 
				Context.MODE_PRIVATE);
		boolean isFirstOpened = sharedPref.getBoolean("isFirstOpened", true);
		if(isFirstOpened){
			showTutorialDialog();
			Editor editor = sharedPref.edit();
			editor.putBoolean("isFirstOpened", false);
			editor.commit();
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String imagePath = null;
		imageView = new TouchImageView(mainActivity);
		// The photo view from the inflated layout; drawing, filtering and listener swapping all
		// act on this instance.
		imageView = (TouchImageView) imageShowLayout.findViewById(R.id.captured_photo);

		
		// Without an image_path argument nothing is loaded and no button or switch gets a
		// listener.
		if (getArguments() != null) {
			imagePath = getArguments().getString("image_path");
		
		}//End if.
		if(imagePath != null){
			// Make a deep copy, to make the image clear with line drawing.
			image = Highgui.imread(imagePath);
			imageInDraw = image.clone();
			
			// Output Mats for the native call, final so the worker can fill them; they become the
			// shared fields only after removal returns.
			final Mat background = new Mat();
			final Mat foreground = new Mat();
			
			// Starts as an all-zero mask the size of image, so only what the user traces is
			// nonzero.
			tmp_BWImage = image.clone();
			tmp_BWImage.setTo(Scalar.all(0));
			Runnable r = new Runnable() {
	
				@Override
				public void run() {
					// image processing, add image change here.
					mainActivity.removeBackground(image.getNativeObjAddr(), background.getNativeObjAddr(), foreground.getNativeObjAddr());
					// The fields are assigned before the volatile flag is set, so a reader that
					// sees the flag true also sees both parts.
					backgroundImage = background;
					foregroundImage = foreground;
					isBackgroundRemoved = true;
				}
			};
			// Removal runs off the UI thread; the display below is set from the file at once,
			// without waiting for it.
			Helper.runOnBackgroundThread(r);
			
			
			
			File imgFile = new  File(imagePath);
			// Decodes the file again for display, apart from the OpenCV copy; if the file is gone,
			// the view keeps its layout image and curImage stays null.
			if(imgFile.exists()){
			    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			    imageView.setImageBitmap(myBitmap);
			    curImage = myBitmap;
			}
			ImageView editButton = (ImageView) imageShowLayout.findViewById(R.id.edit_btn);
			editButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					showEditDialog();
				}
			});
			ImageView shareButton = (ImageView) imageShowLayout.findViewById(R.id.share_btn);
			
			
			shareButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showShareDialog();
				}
			});

			//Mark Switch. 
			Switch markSwitch = (Switch) imageShowLayout.findViewById(R.id.mark_switch);
			// Setting a touch listener replaces the previous one, so only marking or the view's
			// zoom listener handles touches at a time.
			markSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						imageView.setOnTouchListener(markTouchListener);
					}
					else{
						imageView.setOnTouchListener(imageView.zoomListener); // Change to original touch listener.
					}
						
				}
			});
		}
	}
	
	/**
	 * Builds the edit dialog with automatic filters on the removed parts, filters on parts fitted
	 * to the marked outline, and a reset. The edge buttons pass 0 as the last argument to
	 * applyFilter and the blur buttons pass 1; the automatic ones work on background threads, the
	 * mark ones on the UI thread.
	 */
	private void showEditDialog(){
		final Dialog dialog = new Dialog(mainActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_edit_image);
		
		TextView edgeButton = (TextView)dialog.findViewById(R.id.edge_bg);
		TextView blurButton = (TextView)dialog.findViewById(R.id.blur_bg);
		TextView markEdgeButton = (TextView) dialog.findViewById(R.id.mark_edge_bg);
		TextView markBlurButton = (TextView) dialog.findViewById(R.id.mark_blur_bg);
		TextView resetButton = (TextView) dialog.findViewById(R.id.reset_image);
		
		edgeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shown on the UI thread and dismissed, together with the edit dialog, by the
				// runnable posted back with the result.
				final ProgressDialog progress = new ProgressDialog(mainActivity);
				progress.setTitle(mainActivity.getResources().getString(R.string.progress_dialog_waiting_title));
				progress.setMessage(mainActivity.getResources().getString(R.string.progress_dialog_waiting_message));
				progress.show();
				// Waits for removal, filters off the UI thread, then hands the result Mat to the
				// UI thread, since only that thread may touch the view.
				Runnable r = new Runnable() {
		
					@Override
					public void run() {
						// checks if remove background is finished
						// updated field "isBackgroundRemoved" must be VOLATILE
						// so that the value here will not be cached
						while(!isBackgroundRemoved){
							// waits until background removal is completed before applying filters
						}
						Mat dst = new Mat();
						
						if (backgroundImage != null && foregroundImage != null) {
							// image processing, add image change here.
							mainActivity.applyFilter(backgroundImage.getNativeObjAddr(), foregroundImage.getNativeObjAddr(), dst.getNativeObjAddr(), 0);
						}
						
						
						// change image in imageview, it need to run on UI thread.
						mainActivity.runOnUiThread(new Runnable(){
							@Override
							public void run(){
								// Bitmap sized from the filter output, because matToBitmap needs
								// the Mat and the bitmap to have the same dimensions.
								Bitmap bm = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888);
								Utils.matToBitmap(dst, bm);
								imageView.setImageBitmap(bm);
								// Updating curImage makes the share dialog publish the filtered
								// result.
								curImage = bm;
								progress.dismiss();
								dialog.dismiss();
								
							}
						});
					}
				};
				Helper.runOnBackgroundThread(r);
				
			}
		});
		
		blurButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before removal finishes do nothing, so the inner wait below returns at
				// once.
				if(isBackgroundRemoved && backgroundImage != null && foregroundImage != null){
					final ProgressDialog progress = new ProgressDialog(mainActivity);
					progress.setTitle(mainActivity.getResources().getString(R.string.progress_dialog_waiting_title));
					progress.setMessage(mainActivity.getResources().getString(R.string.progress_dialog_waiting_message));
					progress.show();
					
					Runnable r = new Runnable() {
			
						@Override
						public void run() {
							// checks if remove background is finished
							// updated field "isBackgroundRemoved" must be VOLATILE
							// so that the value here will not be cached
							while(!isBackgroundRemoved){
								// waits until background removal is completed before applying filters
							}
							Mat dst = new Mat();
							
							if (backgroundImage != null && foregroundImage != null) {
								// image processing, add image change here.
								mainActivity.applyFilter(backgroundImage.getNativeObjAddr(), foregroundImage.getNativeObjAddr(), dst.getNativeObjAddr(), 1);
							}
							
							
							// change image in imageview, it need to run on UI thread.
							mainActivity.runOnUiThread(new Runnable(){
								@Override
								public void run(){
									Bitmap bm = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888);
									Utils.matToBitmap(dst, bm);
									TouchImageView imageView = (TouchImageView) imageShowLayout.findViewById(R.id.captured_photo);
									imageView.setImageBitmap(bm);
									curImage = bm;
									progress.dismiss();
									dialog.dismiss();
								}
								
							});
						}
					};
					Helper.runOnBackgroundThread(r);
				}
			}
		});
		
		// Runs on the UI thread: fits a contour from the original and the traced mask, then
		// filters the fitted parts before closing the dialog. The local Mats hide the fields of
		// the same names, so the automatic removal results stay untouched.
		markEdgeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Mat backgroundImage = new Mat();
				Mat foregroundImage = new Mat();
				// Output order here is foreground then background, the reverse of
				// removeBackground.
				mainActivity.fitContourToForeground(image.getNativeObjAddr(), tmp_BWImage.getNativeObjAddr(), 
						foregroundImage.getNativeObjAddr(), backgroundImage.getNativeObjAddr());
				
				Mat dst = new Mat();
				if (backgroundImage != null && foregroundImage != null) {
					// image processing, add image change here.
					mainActivity.applyFilter(backgroundImage.getNativeObjAddr(), foregroundImage.getNativeObjAddr(), dst.getNativeObjAddr(), 0);
				}
				
				// change image in imageview, it need to run on UI thread.
				Bitmap bm = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888);
				Utils.matToBitmap(dst, bm);
				imageView.setImageBitmap(bm);
				curImage = bm;

				dialog.dismiss();
			}
		});
		
		// Same as the mark-edge action but passes 1 to applyFilter, as the blur button does.
		markBlurButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Mat backgroundImage = new Mat();
				Mat foregroundImage = new Mat();
				mainActivity.fitContourToForeground(image.getNativeObjAddr(), tmp_BWImage.getNativeObjAddr(), 
						foregroundImage.getNativeObjAddr(), backgroundImage.getNativeObjAddr());
				
				Mat dst = new Mat();
				if (backgroundImage != null && foregroundImage != null) {
					// image processing, add image change here.
					mainActivity.applyFilter(backgroundImage.getNativeObjAddr(), foregroundImage.getNativeObjAddr(), dst.getNativeObjAddr(), 1);
				}
				
				// change image in imageview, it need to run on UI thread.
				Bitmap bm = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888);
				Utils.matToBitmap(dst, bm);
				imageView.setImageBitmap(bm);
				curImage = bm;

				dialog.dismiss();
			}
		});
		// Shows the original again and discards all marks by making a fresh drawing copy and a
		// zeroed mask; the removal results and flag are kept.
		resetButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bitmap bm = Bitmap.createBitmap(image.cols(), image.rows(), Bitmap.Config.ARGB_8888);
				Mat tmp_img = new Mat();
				mainActivity.convertToRGB(image.getNativeObjAddr(), tmp_img.getNativeObjAddr());
				Utils.matToBitmap(tmp_img, bm);
				imageView.setImageBitmap(bm);
				curImage = bm;
				imageView.setImageBitmap(bm);
				imageInDraw = image.clone();
				tmp_BWImage = image.clone();
				tmp_BWImage.setTo(Scalar.all(0));
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Shares curImage through Facebook: with an open session it goes straight to the share dialog;
	 * otherwise it opens a session with login UI allowed, fetches the current user once open, and
	 * shares only if that request returns a user.
	 */
	private void showShareDialog(){
		final Dialog dialog = new Dialog(mainActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_share);
		LinearLayout shareButton = (LinearLayout) dialog.findViewById(R.id.share_facebook_button);
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
	            // With an open session but no curImage, control still takes the login path, and
	            // publishFeedDialog then ignores the null bitmap.
	            if (session != null && session.isOpened() && curImage != null) {
	            	publishFeedDialog(curImage);
	            }else{
	            	Session.openActiveSession(mainActivity, true, new StatusCallback() {
		    			@Override
		    			public void call(Session session, SessionState state,
		    					Exception exception) {
		    				if (session.isOpened()) {
		    					Request.newMeRequest(session, new Request.GraphUserCallback() {
		    						@Override
		    						public void onCompleted (GraphUser user, Response response) {
		    							if (user != null) {
		    								publishFeedDialog(curImage);
		    							}
		    						}
		    					}).executeAsync();
		    				}
		    			}
		    		});
	            }
			}
		});
		dialog.show();
	}
	
	/**
	 * Shows the tutorial layout and wires the close image to dismiss it.
	 */
	private void showTutorialDialog(){
		final Dialog dialog = new Dialog(mainActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_tutorial);
		dialog.show();
		ImageView closeImage = (ImageView) dialog.findViewById(R.id.tutorial_close);
		closeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Presents the native Facebook photo share dialog when the installed app supports photo
	 * sharing, and registers the pending call with the activity's helper so its result can be
	 * matched later; otherwise shows a toast. A null bitmap does nothing.
	 */
	private void publishFeedDialog(Bitmap image) {
		if(image != null){
			if (FacebookDialog.canPresentShareDialog(getActivity()
					.getApplicationContext(), FacebookDialog.ShareDialogFeature.PHOTOS)) {
				List<Bitmap> images = new ArrayList<Bitmap>();
				images.add(image);
				final FacebookDialog shareDialog = new FacebookDialog.PhotoShareDialogBuilder(
						getActivity()).addPhotos(images).build();
				mainActivity.uiHelper.trackPendingDialogCall(shareDialog
						.present());
			} else {
				Toast.makeText(
						mainActivity,R.string.no_facebook_installed,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Each lifecycle callback below forwards to the activity's Facebook helper after the
	 * superclass call, which the helper needs to track sessions and pending dialog calls.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mainActivity.uiHelper.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		mainActivity.uiHelper.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Delivers the share dialog result to the helper that tracked the pending call.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mainActivity.uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		mainActivity.uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mainActivity.uiHelper.onDestroy();
	}
}
