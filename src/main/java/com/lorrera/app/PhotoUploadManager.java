/*
 * Turns a bitmap into a JPEG in the file set by setFile, uploads that file as a profile photo, and
 * reports the outcome to whoever watches observeResults. uploadBitmap scales and compresses on the
 * computation scheduler, then calls sendPhotoPost. sendPhotoPost posts the file as a multipart
 * part through ApiClients. Results go to a shared serialized publish subject: the large picture
 * URL on success, or null on failure or when no file is set. setFile must be called before
 * uploadBitmap or the one-argument startCrop, because both read the file field; the crop helpers
 * open a square image cropper.
 */
package com.lorrera.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.models.Employee;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

public class PhotoUploadManager {


    /**
     * Serializes onNext calls that arrive from the computation thread (failures, missing file) and
     * from the main thread (upload results). Being a publish subject, it gives observers only the
     * values pushed after they subscribe.
     */
    private SerializedSubject<String, String> resultSubject;
    private File file;

    private static final String TAG = "PhotoUploadManager";

    private static final String MULTIPART_TYPE = "multipart/form-data";
    private static final String FILE_PART_NAME = "file";

    public PhotoUploadManager()
    {
        this.resultSubject = new SerializedSubject<>(PublishSubject.<String>create());
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * The runnable runs on the computation thread once scaling finishes, whether or not
     * compression worked, and before the asynchronous upload has answered.
     */
    public void uploadBitmap(@NonNull Bitmap bitmap, @Nullable Runnable runnable) {
        Observable.just(bitmap)
                .subscribeOn(Schedulers.computation())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error("uploadBitmapToServer - onError", e);
                        // Null on the result stream is the failure signal that observers check
                        // for.
                        resultSubject.onNext(null);
                        if(runnable != null)
                            runnable.run();
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        scaleAndCompress(bitmap);
                    }

                    public void scaleAndCompress(Bitmap bitmap) {
                        FileOutputStream outputStream = null;
                        Logger.info("Scaling image from w,h = {},{}", bitmap.getWidth(), bitmap.getHeight());
                        Bitmap scaledBitmap = null;
                        try {
                            int sizingLimit = 1000;
                            // Scales to exactly 1000x1000 with filtering, whatever the input
                            // shape; for example, 3000x2000 becomes 1000x1000.
                            scaledBitmap = Bitmap.createScaledBitmap(bitmap, sizingLimit, sizingLimit, true);
                            outputStream = new FileOutputStream(file);
                            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);

                            long finalBitmapSizeInBytes = file.length();
                            // The threshold is 1,000,000 decimal bytes, so a 1,050,000-byte file
                            // takes the warning branch.
                            if(finalBitmapSizeInBytes > 1000000L)
                                Logger.warn("Created an image that is greater than 1MB. Edge will reject >1MiB, size was: {}", finalBitmapSizeInBytes);
                            else
                                Logger.info("Bitmap size: {}", finalBitmapSizeInBytes);

                            // The upload starts only when the file could be opened; on
                            // FileNotFoundException it is skipped and no result is pushed.
                            sendPhotoPost();
                        }
                        catch (FileNotFoundException e) {
                            Logger.trace("Failed to compress bitmap", e);
                        }
                        finally {
                            // Recycles the caller's bitmap as well, so the caller must not draw it
                            // after passing it in.
                            bitmap.recycle();

                            if(scaledBitmap != null)
                                scaledBitmap.recycle();

                            if(outputStream != null) {
                                try {
                                    outputStream.close();
                                }
                                catch (IOException e) {
                                    Logger.error("Could not close outputStream", e);
                                }
                            }
                        }

                        if(runnable != null)
                            runnable.run();
                    }
                });
    }

    /**
     * Sends the file over the network scheduler and delivers the response on the main thread, so
     * observers of the result stream may get values on either thread.
     */
    private void sendPhotoPost()
    {
        if(file != null)
        {
            Log.d(TAG, "sendPhotoPost");
            RequestBody requestFile = RequestBody.create(MediaType.parse(MULTIPART_TYPE), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData(FILE_PART_NAME, file.getName(), requestFile);

            // Each callback unsubscribes first, so this subscriber is released after the single
            // response.
            Subscriber observer = new Subscriber<Employee>() {
                @Override
                public void onCompleted() {
                    unsubscribe();
                    Log.d(TAG, "userProfileImageProfile - onCompleted");
                }

                @Override
                public void onError(Throwable e) {
                    unsubscribe();
                    Log.d(TAG, "userProfileImageProfile - onError");
                    Log.d(TAG, "e - onError " + e.getMessage());
                    resultSubject.onNext(null);
                }

                @Override
                public void onNext(Employee e) {
                    unsubscribe();
                    Log.d(TAG, "userProfileImageProfile - onNext");
                    if (e != null){
                        // Only the large picture URL of the returned employee is passed on; a null
                        // employee counts as failure.
                        resultSubject.onNext(e.getLarge_pictureUrl());
                    }
                    else{
                        resultSubject.onNext(null);
                    }

                }
            }
            ;

            Observable<Employee> updatePhoto = ApiClients.getApi().uploadProfilePhoto(body);
            updatePhoto
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(RemoteRepository.networkScheduler)
                    .subscribe(observer);
        }
        else
        {
            // With no file set, failure is reported at once and no request is made.
            resultSubject.onNext(null);
        }
    }

    public Observable<String> observeResults()
    {
        // Exposes the subject read-only, so callers can observe results but cannot push values.
        return resultSubject.asObservable();
    }

    public void startCrop(Activity activity) {
        // Opens a cropper with guidelines and a fixed 1:1 ratio on the current file, titled from
        // the crop_image_title string.
        CropImage.activity(Uri.fromFile(this.file)).setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(1, 1).setFixAspectRatio(true).setActivityTitle(activity.getString(R.string.crop_image_title)).start(activity);
    }

    /**
     * Same square cropper, but on a caller-supplied image URI instead of the stored file.
     */
    public void startCrop(Activity activity, Uri uri) {
        CropImage.activity(uri).setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(1, 1).setFixAspectRatio(true).setActivityTitle(activity.getString(R.string.crop_image_title)).start(activity);
    }
}
