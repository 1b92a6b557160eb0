/*
 * Compresses a list of image files with Luban, launching one asynchronous job per file, and
 * reports once through OnLubanFinishListener. Results are collected by index, so the output keeps
 * the input order. A null or empty input, or any failed job, is reported as finish(null).
 */
package com.altania.utils;

import android.content.Context;

import com.altania.inteface.OnLubanFinishListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class PhotoUtils {
    /**
     * 压缩图片列表
     */
    public static void lubanImageList(final Context context, List<File> imageList, final OnLubanFinishListener listener) {
        if(imageList!=null&&imageList.size()>0){

            // The cast means imageList must be an ArrayList; the clone is shallow, so later
            // changes to the caller's list do not affect this loop.
            List<File> finalImageList =  (List<File>)((ArrayList<File>)imageList).clone();
            // Starts with one null slot per input; a slot stays null until its job succeeds.
            final List<File> newimageList =  (List<File>)new ArrayList<File>(Collections.<File>nCopies(finalImageList.size(), null)).clone();
            // Held in an array so the anonymous listeners can change it.
            final boolean[] failed = {false};


            for (int i = 0; i < finalImageList.size(); i++) {
                final int index = i;
                final File file = new File(finalImageList.get(i).getPath());
                Luban.with(context).load(file).setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // Each result takes its source index's place, and the listener fires once
                        // every place is filled.
                        newimageList.set(index,file);
                        // A failed file leaves its slot null, so once any job fails this check
                        // stays false and finish is called only with null.
                        if(!newimageList.contains(null)){
                            listener.finish(newimageList);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The first failure reports null instead of a partial list; later ones stay quiet.
                        if(!failed[0]){
                            failed[0] = true;
                            listener.finish(null);
                        }
                    }
                }).launch();
            }

        }else{
            listener.finish(null);
        }

    }
}
