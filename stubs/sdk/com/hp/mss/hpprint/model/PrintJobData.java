package com.hp.mss.hpprint.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the HP mobile print SDK (not served): a print job, its item first, then any item
 * added with b.
 */
public class PrintJobData {
    private final Context context;
    private final List<PrintItem> items = new ArrayList<>();

    public PrintJobData(Context context, PrintItem printItem) {
        this.context = context;
        items.add(printItem);
    }

    public void b(PrintItem printItem) {
        if (!items.contains(printItem))
            items.add(printItem);
    }

    public Context getContext() {
        return context;
    }

    public List<PrintItem> getItems() {
        return items;
    }
}
