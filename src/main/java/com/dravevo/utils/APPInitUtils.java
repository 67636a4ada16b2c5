/*
 * Unpacks zip bundles shipped in the app's assets under adapter, runtime and homePage into the
 * app's files directory. initAPPDate lists each asset folder and returns one cold Flowable per
 * archive, so nothing runs until the caller subscribes. Each Flowable unzips its archive on the io
 * scheduler into a name_temp folder, deletes the existing target, and renames the temp folder into
 * place. It then emits true, or signals an error that deletes the temp folder and logs. The home
 * page variant also records the extracted name in shared preferences as its version.
 */
package com.dravevo.utils;

import android.content.Context;

import com.dravevo.core.utils.YspLogUtils;
import com.dravevo.manager.YspPreferences;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class APPInitUtils {

    /**
     * Extracts into files/web/xcloud2json. For example, "adapter/foo.zip" becomes the package name
     * "foo", is unzipped into files/web/xcloud2json/foo_temp, and is then renamed to
     * files/web/xcloud2json/foo.
     */
    private Flowable<Boolean> unZipLocalAdapter(String filePath, final Context context) {
        String mAppFilePath = context.getFilesDir().getPath();
        final String adapterName = filePath;
        final String adapterPacName = adapterName.replace("adapter/", "").replace(".zip", "");
        final String rootPath = mAppFilePath + File.separator + "web" + File.separator + "xcloud2json";

        File saveFile = new File(mAppFilePath + File.separator + "web" + File.separator + "xcloud2json", adapterPacName);
        final String tempFileName = rootPath + File.separator + adapterPacName + "_temp";
        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> e) throws Exception {

                InputStream inputStream = context.getResources().getAssets().open(filePath);

                boolean success = com.dravevo.core.utils.FileUtils.unZipStream(inputStream, tempFileName);

                if (success) {
                    final File saveFile = new File(rootPath + File.separator + adapterPacName);
                    // The old target is removed before the rename because File.renameTo does not
                    // replace an existing directory.
                    com.dravevo.core.utils.FileUtils.deletePathReal(saveFile.getPath());

                    File oldFile = new File(tempFileName);
                    boolean isRename = oldFile.renameTo(saveFile);

                    if (!isRename) {
                        String msg = String.format("适配包%s保存失败", adapterPacName);
                        e.onError(new Exception(msg));
                    } else {
                        e.onNext(true);
                    }
                } else {
                    String msg = String.format("适配包%s解压失败", adapterPacName);
                    e.onError(new Exception(msg));
                }
                // After an onError call the emitter ignores this completion, so subscribers see
                // either true followed by completion or a single error.
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .doOnError(new Consumer<Throwable>() {
                    // Also runs for exceptions thrown inside subscribe, such as a failing asset
                    // open, because Flowable.create routes them to onError.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        com.dravevo.core.utils.FileUtils.deletePathReal(tempFileName);
                        YspLogUtils.p4(String.format("运行时%s处理异常：exception——>" + throwable.toString(), adapterPacName));
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io());
    }

    /**
     * Same steps as the adapter variant, but it extracts into files/engine. For example,
     * "runtime/bar.zip" becomes files/engine/bar by way of files/engine/bar_temp.
     */
    private Flowable<Boolean> unZipLocalRuntime(String filePath, final Context context) {
        String mAppFilePath = context.getFilesDir().getPath();

        final String AppName = filePath;
        final String fileName = AppName.replace("runtime/", "").replace(".zip", "");
        final String rootPath = mAppFilePath + File.separator + "engine";

        final String tempFileName = rootPath + File.separator + fileName + "_temp";
        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> e) throws Exception {

                InputStream inputStream = context.getResources().getAssets().open(filePath);

                boolean success = com.dravevo.core.utils.FileUtils.unZipStream(inputStream, tempFileName);
                if (success) {
                    final File saveFile = new File(rootPath + File.separator + fileName);
                    com.dravevo.core.utils.FileUtils.deletePathReal(saveFile.getPath());

                    File oldFile = new File(tempFileName);
                    boolean isRename = oldFile.renameTo(saveFile);

                    if (!isRename) {
                        String msg = String.format("运行时%s保存失败", fileName);
                        e.onError(new Exception(msg));
                    } else {
                        e.onNext(true);
                    }
                } else {
                    String msg = String.format("运行时%s解压失败", fileName);
                    e.onError(new Exception(msg));
                }
            }
        }, BackpressureStrategy.BUFFER)
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        com.dravevo.core.utils.FileUtils.deletePathReal(tempFileName);
                        YspLogUtils.p4(String.format("运行时%s处理异常：exception——>" + throwable.toString(), fileName));
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io());
    }

    /**
     * Extracts into files/web. After a successful rename it stores the package name with
     * "homePage" removed under version_ysp_home_page, so "homePage/homePageX.zip" lands in
     * files/web/homePageX and records the version "X".
     */
    private Flowable<Boolean> unZipHomePage(String filePath, final Context context) {
        String mAppFilePath = context.getFilesDir().getPath();

        final String AppName = filePath;
        final String fileName = AppName.replace("homePage/", "").replace(".zip", "");
        final String rootPath = mAppFilePath + File.separator + "web";

        final String tempFileName = rootPath + File.separator + fileName + "_temp";
        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> e) throws Exception {

                InputStream inputStream = context.getResources().getAssets().open(filePath);

                boolean success = com.dravevo.core.utils.FileUtils.unZipStream(inputStream, tempFileName);
                if (success) {
                    final File saveFile = new File(rootPath + File.separator + fileName);
                    com.dravevo.core.utils.FileUtils.deletePathReal(saveFile.getPath());

                    File oldFile = new File(tempFileName);
                    boolean isRename = oldFile.renameTo(saveFile);

                    if (!isRename) {
                        String msg = String.format("首页包加压失败，请重试...");
                        e.onError(new Exception(msg));
                    } else {
                        // write version str to SharePrefence
                        YspPreferences.getInstance().getSharedPreferences()
                                .edit()
                                .putString("version_ysp_home_page", fileName.replace("homePage", ""))
                                .commit();
                        e.onNext(true);
                    }
                } else {
                    String msg = String.format("首页包加压失败，请重试...");
                    e.onError(new Exception(msg));
                }
            }
        }, BackpressureStrategy.BUFFER)
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        com.dravevo.core.utils.FileUtils.deletePathReal(tempFileName);
                        YspLogUtils.p4(String.format("运行时%s处理异常：exception——>" + throwable.toString(), fileName));
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io());
    }

    /**
     * The list holds adapters first, then runtimes, then home pages. Each entry is lazy, so the
     * caller decides whether the entries run one after another or in parallel. It throws if an
     * asset folder cannot be listed.
     */
    public List<Flowable<Boolean>> initAPPDate(Context context) throws Exception {
        List<Flowable<Boolean>> observables = new ArrayList<>();
        String[] adpaterList = context.getAssets().list("adapter");
        String[] runTimeList = context.getAssets().list("runtime");
        String[] homePageList = context.getAssets().list("homePage");

        for (String filename : adpaterList) {
            observables.add(unZipLocalAdapter("adapter/" + filename, context));
        }

        for (String filename : runTimeList) {
            observables.add(unZipLocalRuntime("runtime/" + filename, context));
        }

        for (String filename : homePageList) {
            observables.add(unZipHomePage("homePage/" + filename, context));
        }

        return observables;
    }

}
