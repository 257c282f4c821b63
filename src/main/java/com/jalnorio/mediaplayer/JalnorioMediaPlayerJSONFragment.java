/*
 * Player control fragment that adds a download or buffering hint and a playback-rate button on top
 * of BasePlayerFragment. After the view is created it looks up both views and wires the button to
 * a dialog of fixed rates. The rate the user picks goes to player.setPlaybackRate, and the button
 * label changes to match. The other methods adjust the play/pause icon, the container height and
 * the hint text according to full-screen mode and player state.
 */
package com.jalnorio.mediaplayer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class JalnorioMediaPlayerJSONFragment extends BasePlayerFragment
{
	
    TextView hintView;
    private Button changeRateButton ;

	@SuppressLint("WrongViewCast")
	@Override
    public void onViewCreated()
    {
        super.onViewCreated();
        hintView = (TextView)rootView.findViewById(R.id.download_hint);
        changeRateButton = (Button)rootView.findViewById(R.id.chang_playback_rate);
        // Must come after the lookup above, since setupRateButton uses changeRateButton directly.
        setupRateButton();
    }

    private void setupRateButton() {
        // The label starts at 1.0X on every setup, whatever rate the player is using.
        changeRateButton.setText("1.0X");
        changeRateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // A new dialog is built on each click, so labels and listener are recreated each
				 // time.
				 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				 builder.setTitle(null);
				 // rates and labels share an index, so the clicked position maps to both. Labels
				 // come from double concatenation, e.g. 0.25 gives "0.25X" and 2.0 gives "2.0X".
				 final double[] rates = new double[]{0.25,0.5,1.0,1.5,2.0,3.0,4.0};
				 final String[] labels = new String[rates.length];
				 for(int i = 0 ; i < rates.length ;i++){
					 labels[i] = rates[i]+"X";
				 }
				 builder.setItems(labels, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						player.setPlaybackRate(rates[which]);
						changeRateButton.setText(labels[which]);
					}
				});
				 builder.show();
			}
		});
	}

	@Override
    public void updatePlayIcon()
    {
        // Returns quietly when called before the views or the player exist.
        if(playButton==null||player==null) {
            return;
        }
        if(player.isPlaying())
        {
            if (PlayerCore.isFullScreen())
                playButton.setImageResource(R.drawable.jalnorio_mediaplayer_pause_big);
            else
                playButton.setImageResource(R.drawable.jalnorio_mediaplayer_pause);
        }
        else
        {
            if(PlayerCore.isFullScreen())
                playButton.setImageResource(R.drawable.jalnorio_mediaplayer_play_big);
            else
                playButton.setImageResource(R.drawable.jalnorio_mediaplayer_play);
        }
    }
    /**
     * Full screen gets the 60 dp height with the big icons, as in updatePlayIcon; otherwise 30 dp
     * with the small ones.
     */
    public void updateHeight()
    {
        // Unlike updatePlayIcon, this uses player and playButton without a null check, so both
        // must already exist.
        ViewGroup.LayoutParams lp=container.getLayoutParams();
        if (!PlayerCore.isFullScreen())
        {
            // getDimension returns pixels as a float; the cast truncates any fraction.
            lp.height=(int) getResources().getDimension(R.dimen.player_30_dp);

            if(player.isPlaying())
                playButton.setImageResource(R.drawable.jalnorio_mediaplayer_pause);
            else
                playButton.setImageResource(R.drawable.jalnorio_mediaplayer_play);
        }
        else
        {
            lp.height=(int) getResources().getDimension(R.dimen.player_60_dp);
            if(player.isPlaying())
                playButton.setImageResource(R.drawable.jalnorio_mediaplayer_pause_big);
            else
                playButton.setImageResource(R.drawable.jalnorio_mediaplayer_play_big);
        }
        // The height only takes effect once the params are set back on the view.
        container.setLayoutParams(lp);
    }
    /**
     * Switches to the 30 dp height without changing the play icon.
     */
    public void setCompactHeight()
    {
        ViewGroup.LayoutParams lp=container.getLayoutParams();
        lp.height=(int) getResources().getDimension(R.dimen.player_30_dp);
        container.setLayoutParams(lp);
    }
    @Override
    public void updateBufferingHint()
    {
        // When timeView is missing nothing is updated, including hintView.
        if(timeView==null)
            return;
        if(player!=null&&player.getState()== JalnorioMediaPlayer.PlayerState.Buffering)
        {
            // On API 16 and above, buffering also shows the current download speed in timeView.
            // Below that, only the hint text changes.
            if(Build.VERSION.SDK_INT>=16)
            {
                hintView.setText("正在缓冲,请稍候");
                timeView.setText(formatSpeed(player.getDownloadSpeed()));
            }
            else
                hintView.setText("正在缓冲,请稍候");
        }
        // States other than Buffering and Preparing leave both texts as they were.
        if(player!=null&&player.getState()==JalnorioMediaPlayer.PlayerState.Preparing)
        {
            hintView.setText("正在加载,请稍候");
        }
    }
}
