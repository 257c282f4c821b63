/*
 * Image view that loads from a URL through Volley; every constructor only hands its arguments to
 * NetworkImageView unchanged.
 */
package com.jalnorio.common.volley.http;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class WebImageView
  
  extends NetworkImageView
{
  public WebImageView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  public WebImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WebImageView(Context context) {
    super(context);
  }
}
