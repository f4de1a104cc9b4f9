/*
 * Plays local video with two players in each pager page, PlayViewPipLayout's playerLib and
 * playerLib2, both driven by one SimplePlayerControllerLayout. updateOrientation switches the
 * portrait or landscape chrome and sizes the pager, then _updatePlayerLayout passes the screen
 * size to the current play view. delayPlay schedules playback of one list entry and replaces any
 * pending request. snapshot captures one frame from each player into an A file and a B file and
 * registers both with the album service.
 */
package com.dalterex.app.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.widget.player.AbsPlayView;
import com.dalterex.app.ui.widget.player.PlayViewPipLayout;
import com.dalterex.app.ui.widget.player.SimplePlayerControllerLayout;

import app.helper.DimenUtils;
import app.core.util.Logger;
import app.core.common.base.util.task.BaseTask;

public class PipPlayerActivity extends LocalVideoPlayerActivity  implements View.OnClickListener {

	@Override
	public void updateOrientation() {
		Logger.w("PipPlayerActivity", "updateOrientation, isPortrait:"+isPortrait());
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)viewPager.getLayoutParams();
		// In portrait the pager is as wide as the screen and its height is width*2*9/16, which for
		// 1080 px gives 1215, placed below the status bar; in landscape it fills its parent with
		// no top margin.
		if(isPortrait()) {
			portraitLayout.setVisibility(View.VISIBLE);
			updateBarVisibility(true, false);
			findViewById(R.id.acitonbar_layout).setBackgroundResource(0);
			titleView.setTextColor(getColor(R.color.color_font_normal));
			backView.setImageResource(R.drawable.common_nav_back_black);
			final int width = displayMetrics.widthPixels;
			lp.width = width;
            lp.height = width * 2 * 9/16;//要保持为16:9,以便游览全部
			lp.topMargin = getResources().getDimensionPixelSize(R.dimen.action_status_bar_height);
			viewPager.setLayoutParams(lp);
		} else {
			portraitLayout.setVisibility(View.GONE);
			updateBarVisibility(false, true);
            titleView.setTextColor(getColor(R.color.white_full));
            backView.setImageResource(R.drawable.common_nav_back_white);
            findViewById(R.id.acitonbar_layout).setBackgroundResource(R.drawable.round_gray_preview_action);
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.topMargin = 0;
			viewPager.setLayoutParams(lp);
		}
		// This runs after the pager parameters are set, so the play view is laid out for the
		// orientation just applied.
		_updatePlayerLayout(isPortrait());
	}

	@Override
	public void _updatePlayerLayout(boolean portrait) {
		Logger.w("PipPlayerActivity", "_updatePlayerLayout , isProtrait:" + portrait);
		viewPager.setScrollEnable(true);
		((AbsPlayView) curPlayView).updateLayout(portrait,
				displayMetrics.widthPixels, displayMetrics.heightPixels);
	}
	
	@Override
	public View __initPagerPlayView(ViewGroup container, final ScaleListener scaleListener, int position) {
		// The view is inflated without attaching and then added at index 0, so it sits beneath the
		// container's existing children.
		PlayViewPipLayout view = (PlayViewPipLayout) LayoutInflater.from(this).inflate(R.layout.video_pip_listitem_pager, container, false);
		SimplePlayerControllerLayout ctrlLayout = view.findViewById(R.id.play_controller_layout);
		ctrlLayout.setOnScaleListener(scaleListener);
		view.controllerLayout = ctrlLayout;
		ctrlLayout.setOsdOnShowListener(this.osdShowListener);
		ctrlLayout.setRemotePlay(false);
		// Both player libraries are given to the controller, so one set of controls drives both
		// streams.
		ctrlLayout.setPlayerLib(view.playerLib);
		ctrlLayout.setPlayerLib2(view.playerLib2);
		int centerMenuRes = getCenterMenuRes();
		ctrlLayout.setCenterMenu(centerMenuRes);
		if(!isCenterMenuEnabled())ctrlLayout.hideCenterMenu();
		view.setTag(R.id.play_controller_layout, ctrlLayout);

		container.addView(view, 0);
		return view;
	}
	
	@Override
	public void delayPlay(final int position, final long delay,final long offsetTime) {
		// The video is looked up when the call is made, so position must be a valid index into
		// videoList.
		final VVideo video = videoList.get(position);
		
		// Cancels any pending play, so only the most recent request starts playback after
		// delay.
		if(playRunnable != null) {
			handler.removeCallbacks(playRunnable);
		}
		playRunnable = new Runnable() {
			@Override
			public void run() {
				// The layout is refreshed just before playback, because the orientation may have
				// changed while the delay ran.
				_updatePlayerLayout(isPortrait());
				((PlayViewPipLayout)curPlayView).play(video);
			}
		};
		postDelayed(playRunnable, delay);
	}
	
	@Override
	public void snapshot(final String imgPath) {
		// isSnapshotting blocks overlapping captures; it is cleared in onPostExecute, or right
		// away when there is no play view.
		if(isSnapshotting)return;
		isSnapshotting = true;
		
		final PlayViewPipLayout  pipLayout = (PlayViewPipLayout) curPlayView;
		if(pipLayout != null) {
			new BaseTask<Void, Boolean>() {
				// Both paths are built when the task is created, on the calling thread, and
				// onPostExecute registers those same paths.
				public String pathA = getSnapshotPathA();
				public String pathB = getSnapshotPathB();
				@Override
				public Boolean doInBackground(Void v) {
					pipLayout.playerLib.snapshot(pathA);
					// The success the user sees depends only on the second player's snapshot
					// result; the first result is not checked.
					return pipLayout.playerLib2.snapshot(pathB);
				}
				
				@Override
				public void onPostExecute(Boolean r) {
					if(r) {
						showToast(R.string.comm_btn_snapshot_success);
						albumService.localResService.newFileSave(pathA);
						albumService.localResService.newFileSave(pathB);
					}else {
						showToast(R.string.comm_btn_snapshot_failed);
					}
					isSnapshotting = false;
				}
			}.execute();
		}else {
			isSnapshotting = false;
		}
	}
	
	/**
	 * Each path is USER_IMG_PATH plus the formatted current time plus a suffix; the two getters
	 * read the clock separately, and the A and B suffixes keep the names apart.
	 */
	public String getSnapshotPathA() {
        return StorageMgr.USER_IMG_PATH+dateFormat.format(
                System.currentTimeMillis())+ "_A_snap.jpg";
    }
	public String getSnapshotPathB() {
        return StorageMgr.USER_IMG_PATH+dateFormat.format(
				System.currentTimeMillis())+ "_B_snap.jpg";
    }

    @Override
    public void resetPagerLayout(boolean land) {
        // The cast requires the pager's parent to be a RelativeLayout; the height is width*2*9/16
        // whatever the value of land.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)viewPager.getLayoutParams();
        final int width = displayMetrics.widthPixels;
        lp.width = width;
        lp.height = width * 2 * 9/16;
        // In landscape, and in the papago and gosafe app modes, the pager sits right under the
        // status bar.
        if(land || DalterexSDK.appMode == AppMode.papago || DalterexSDK.appMode == AppMode.gosafe) {
            lp.topMargin =  (int)this.getResources().getDimension(R.dimen.action_status_bar_height);
        } else {
            // longSide holds the larger screen dimension. At 1080x1920 this is 960 - dp2px(45) - 607,
            // which centers the pager around the middle of the long side, shifted up by 45dp.
            int longSide = Math.max(displayMetrics.widthPixels,displayMetrics.heightPixels);
            lp.topMargin = longSide/2 - DimenUtils.dp2px(this,45) -lp.height/2 ;
        }
        viewPager.setLayoutParams(lp);

    }
}
