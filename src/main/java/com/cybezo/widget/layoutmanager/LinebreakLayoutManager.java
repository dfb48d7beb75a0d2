/*
 * Lays out RecyclerView items in rows that wrap: each item goes to the right of the one before it,
 * and when it would pass the content width it starts a new row at the left padding. onMeasure runs
 * this wrapping over every item to add up row heights, and onLayoutChildren repeats it to place
 * each view. Both count decoration insets in item sizes.
 */
package com.cybezo.widget.layoutmanager;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class LinebreakLayoutManager extends RecyclerView.LayoutManager {

    public LinebreakLayoutManager(){

    }


    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        //支持padding
        int viewWidth=View.MeasureSpec.getSize(widthSpec)-getPaddingRight()-getPaddingLeft();

        int viewTotalHeight=0,lineHigh=0,lineWidth=0;

        for(int i=0;i<getItemCount();i++){
            View view=recycler.getViewForPosition(i);
            RecyclerView.LayoutParams layoutParams= (RecyclerView.LayoutParams) view.getLayoutParams();
            //计算item decoration
            Rect tempRect=new Rect();
            // Computes this child's decoration insets, which the measure call and the
            // decorated-size getters below rely on.
            calculateItemDecorationsForChild(view, tempRect);
            // The child is measured against the whole spec, padding included, with its decoration
            // insets taken off as if they were padding.
            view.measure(getChildMeasureSpec(View.MeasureSpec.getSize(widthSpec), View.MeasureSpec.getMode(widthSpec)
                    ,getLeftDecorationWidth(view)+getRightDecorationWidth(view), layoutParams.width,false),
                    getChildMeasureSpec(View.MeasureSpec.getSize(heightSpec), View.MeasureSpec.getMode(heightSpec)
                            ,getTopDecorationHeight(view)+getBottomDecorationHeight(view), layoutParams.height,false));
            int viewH=getDecoratedMeasuredHeight(view);
            int viewW=getDecoratedMeasuredWidth(view);
            lineWidth+=viewW;
            // Example: a content width of 300 and item widths of 120, 120, 120. The third item
            // makes 360, so it opens a new row and lineWidth restarts at 120.
            // The row before adds its height to the total, and lineHigh restarts from the third
            // item's; the last row's height is added below.
            if(lineWidth>viewWidth){
                viewTotalHeight+=(lineHigh);
                lineHigh=viewH;
                lineWidth=viewW;//为当前item的宽度
            }else{
                lineHigh=Math.max(lineHigh,viewH);
            }
        }

        int paddingX = getPaddingRight() + getPaddingLeft();

        // The height is the finished rows plus the last row still held in lineHigh; for example,
        // rows of 40 and 50 give 90.
        setMeasuredDimension(viewWidth + paddingX, viewTotalHeight + lineHigh);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only the real layout pass places views.
        if (state.isPreLayout()) {
            return;
        }
        // 每次布局前，先remove所有的view
        detachAndScrapAttachedViews(recycler);

        int viewWidth=getWidth()-getPaddingRight()-getPaddingLeft();
        //计算下一个item的left,和top
        int nextViewLeft=0;
        int nextViewTop=0;
        int lineHigh=0;
        for(int i=0;i<getItemCount();i++){
            View view=recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int viewH=getDecoratedMeasuredHeight(view);
            int viewW=getDecoratedMeasuredWidth(view);
            nextViewLeft+=viewW;
            // The item fits in the current row, so its left edge is the running offset minus its
            // own width, shifted by the left padding.
            if(nextViewLeft<=viewWidth){
                layoutDecorated(view,
                        getPaddingLeft()+nextViewLeft-viewW,
                        nextViewTop,
                        nextViewLeft+getPaddingLeft(),
                        nextViewTop+viewH);
                //最后统计最高的那个
                lineHigh=Math.max(lineHigh,viewH);
            }else{
                // lineHigh is still 0 only when the first item already overflows, and then that
                // item's own height is the step down.
                if(lineHigh==0){
                    lineHigh=viewH;
                }
                //处理新的一行的第一个元素left为paddingLeft, top为该行的高度
                nextViewTop+=lineHigh;
                // The new row starts at the left padding, with its top just moved down by the
                // previous row's height.
                layoutDecorated(view,
                        getPaddingLeft()+viewW-viewW,
                        nextViewTop,
                        viewW+getPaddingLeft(),
                        nextViewTop+viewH);
                // The running offset and row height restart from this item alone.
                nextViewLeft=viewW;
                lineHigh=viewH;
            }
        }
    }
}
