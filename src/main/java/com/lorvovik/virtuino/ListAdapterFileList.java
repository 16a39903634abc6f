package com.lorvovik.virtuino;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * Chart data files of the load dialog. The row and the contract are those of
 * ListAdapterPublicFileList: name and modification time, clicks handled by the caller.
 */

public class ListAdapterFileList extends ListAdapterPublicFileList {

    public ListAdapterFileList(Context context, ArrayList<File> listData) {
        super(context, listData);
    }

}
