/*
 * Shows one to three image URIs as SimpleDraweeViews in fixed patterns: one wide picture, two
 * equal squares side by side, or one large square with two small squares stacked to its right.
 * setPicList stores the list, clears the children and resets the measured size. The next onMeasure
 * computes the sizes from the width it receives and creates the children. onLayout then places the
 * children by hand with the padding and spacing read from dimension resources. Lists of any other
 * length get a height of 0 and no children.
 */
package com.brinedex.appdroid.tools.custom;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedex.appdroid.R;

import java.util.ArrayList;

public class MutiplePicturesLayout extends LinearLayout {
    /**
     * Kept by reference; its length selects the pattern in onMeasure, addPictures and onLayout.
     */
    private ArrayList<String> picList;
    /**
     * Sizes in pixels for the one-picture case; the others hold the square sides of the two- and
     * three-picture cases.
     */
    private int singleWidth  = 0;
    private int singleHeight = 0;
    private int twoPicSize = 0;
    private int threeBigSize = 0;
    private int threeSmallSize = 0;
    private int spacing = 0;  //图片之间的间距
    /**
     * Left margin before the first picture. The right side gets no padding of its own.
     */
    private int padding = 0;
    /**
     * 0 means the sizes for the current list still have to be computed.
     */
    private int measuredWidth  = 0;
    private int measuredHeight = 0;


    public MutiplePicturesLayout(Context context){
        super(context);
        // Every constructor reads the same two dimensions, so padding and spacing are fixed when
        // the view is created.
        this.padding = context.getResources().getDimensionPixelOffset(R.dimen.mutiplelayout_padding);
        this.spacing = context.getResources().getDimensionPixelOffset(R.dimen.mutiplelayout_space_bettween);
    }

    public MutiplePicturesLayout(Context context , AttributeSet attrs){
        super(context , attrs);
        this.padding = context.getResources().getDimensionPixelOffset(R.dimen.mutiplelayout_padding);
        this.spacing = context.getResources().getDimensionPixelOffset(R.dimen.mutiplelayout_space_bettween);

    }

    public MutiplePicturesLayout(Context context , AttributeSet attrs , int defStyleAttr){
        super(context , attrs , defStyleAttr);
        this.padding = context.getResources().getDimensionPixelOffset(R.dimen.mutiplelayout_padding);
        this.spacing = context.getResources().getDimensionPixelOffset(R.dimen.mutiplelayout_space_bettween);

    }
    private int cachedWidthHint = 0;
    private int cachedHeightHint = 0;

    private void addPictures()
    {
        // Children are added in the order onLayout expects: index 0 is the first or large picture,
        // and indexes 1 and 2 follow.
        if(picList.size() == 1)
        {
            LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(
                    singleWidth , singleHeight
            );
            SimpleDraweeView picture = new SimpleDraweeView(getContext());
            picture.setLayoutParams(picParams);
            picture.setImageURI(Uri.parse(picList.get(0)));
            this.addView(picture);
        }
        else if(picList.size() == 2)
        {
            for(int i = 0 ; i < 2 ; i++)
            {
                LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(
                        twoPicSize , twoPicSize
                );
                SimpleDraweeView picture = new SimpleDraweeView(getContext());
                picture.setLayoutParams(picParams);
                picture.setImageURI(Uri.parse(picList.get(i)));
                this.addView(picture);
            }
        }
        else if(picList.size() == 3)
        {
            LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(
                    threeBigSize , threeBigSize
            );
            SimpleDraweeView picture = new SimpleDraweeView(getContext());
            picture.setLayoutParams(picParams);
            picture.setImageURI(Uri.parse(picList.get(0)));
            this.addView(picture);

            // Adds the two small squares for list entries 1 and 2.
            for(int i = 1 ; i < picList.size() ; i++)
            {
                LinearLayout.LayoutParams _picParams = new LinearLayout.LayoutParams(
                        threeSmallSize , threeSmallSize
                );
                SimpleDraweeView _picture = new SimpleDraweeView(getContext());
                _picture.setLayoutParams(_picParams);
                _picture.setImageURI(Uri.parse(picList.get(i)));
                this.addView(_picture);
            }
        }
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if(picList != null)
        {
            int size = picList.size();
            if(size == 1)
            {
                // The single picture starts at the padding and sits at the top. For a width of
                // 1000 it spans x 20 to 936 with padding 20, and is 500 high.
                getChildAt(0).layout(padding, 0, singleWidth + padding, singleHeight);
            }
            else if(size == 2)
            {
                getChildAt(0).layout(padding, 0, twoPicSize + padding, twoPicSize);
                // With width 1000, padding 20 and spacing 10, each square is 475, so the first
                // covers x 20 to 495 and the second 505 to 980.
                getChildAt(1).layout(twoPicSize + padding + spacing,
                        0, twoPicSize*2 + padding + spacing, twoPicSize);
            }
            else if(size == 3)
            {
                getChildAt(0).layout(padding, 0, threeBigSize + padding, threeBigSize);
                // Both small squares share the column to the right of the large one; the second
                // begins one spacing below the first.
                getChildAt(1).layout(padding+threeBigSize + spacing,
                        0, padding+threeBigSize + spacing + threeSmallSize, threeSmallSize);
                getChildAt(2).layout(padding+threeBigSize + spacing,
                        threeSmallSize + spacing, padding+threeBigSize + spacing + threeSmallSize,
                        threeSmallSize+threeSmallSize + spacing);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Only the sizes of the specs are used; their modes are ignored.
        int newWidthHint =  MeasureSpec.getSize(widthMeasureSpec);
        int newHeightHint = MeasureSpec.getSize(heightMeasureSpec);
        // Sizes are computed only while measuredWidth is still 0. After that, width changes keep
        // the first result; setPicList sets it back to 0 for its new list.
        if(measuredWidth == 0)
        {
            measuredWidth = newWidthHint;
            if(picList != null)
            {
                int size = picList.size();
                if(size == 1)
                {
                    // One picture: the height is half the width, and the picture takes a fixed
                    // fraction of the width.
                    measuredHeight = (int)(measuredWidth * 0.5);
                    singleWidth  = (int)(measuredWidth *  0.916);
                    singleHeight = measuredHeight;
                }
                else if(size == 2)
                {
                    // Two squares share the width left after padding on both sides and one gap.
                    twoPicSize = (int)((measuredWidth - padding*2 - spacing) * 0.5);
                    measuredHeight = twoPicSize;
                }
                else if(size == 3)
                {
                    // Example: width 1000, padding 20, spacing 10 gives a big side of 600 and a
                    // small side of (600-10)/2 = 295, so the two stacked squares and their gap
                    // are as high as the big one.
                    measuredHeight = (int)(measuredWidth * 0.6);
                    threeBigSize = measuredHeight;
                    threeSmallSize = (threeBigSize - spacing) / 2;
                }
                else
                {
                    // Lists that are empty or longer than three collapse the view to zero height.
                    measuredHeight = 0;
                }
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
        // Replaces this view's own layout params on every measure with the computed size.
        this.setLayoutParams(new LinearLayout.LayoutParams(measuredWidth, measuredHeight));
        if(picList != null)
        {
            // Children are created when there are none; setPicList drops those of an earlier list.
            if(this.getChildCount() == 0)
            {
                addPictures();
            }
        }
        // Called last so the children added above are measured before onLayout positions them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setPicList(ArrayList<String> pictureList)
    {
        // The list is kept by reference. Its sizes and pictures are made at the next measure.
        this.picList = pictureList;
        measuredWidth = 0;
        measuredHeight = 0;
        // Dropping the old children makes onMeasure build new ones for this list.
        removeAllViews();
    }
}
