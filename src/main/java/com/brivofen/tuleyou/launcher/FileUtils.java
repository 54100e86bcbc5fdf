/*
 * Manages one small text file, read and written in app-private storage. deleteChannel also removes
 * a file of the same name under an external directory.
 */
package com.brivofen.tuleyou.launcher;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    private static String FILE_SAVE_PATH= Environment.getExternalStorageDirectory().getAbsolutePath() + ("/kuka/");
    private static String FILE_NAME="user_channle_room.txt";
    public static void deleteChannel(Context context){
        // Removes the private copy first. The external directory is created if missing, even
        // though only the file inside it is then deleted.
        context.deleteFile(FILE_NAME);
        File rootFile = new File(FILE_SAVE_PATH);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        File file = new File(rootFile,FILE_NAME);
        if(file.exists()) {
            try {
                Log.i("swyLog", "删除原有文件");
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
        // Logs success whenever the file is absent afterwards, including when it never existed.
        if(!file.exists()){
            Log.i("swyLog", "文件删除成功");
        }

}
    /**
     * MODE_PRIVATE replaces any previous content, and the text is encoded with the platform
     * default charset.
     */
    public static void saveFile(Context context,String content){

        try {
                                    //创建操作
            FileOutputStream fos=context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            //将字符串转换为byte[]数组
            fos.write(content.getBytes());
            //关闭输出流
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getFileStr(Context context){
        String res="";
        try {
            FileInputStream fis= context.openFileInput(FILE_NAME);
            // Sizes the buffer from available() and reads once. Any failure, such as a missing
            // file, leaves the result as the empty string that callers test for.
            byte[] buff=new byte[fis.available()];

            fis.read(buff);
            fis.close();
            res=new String(buff);
        }catch (Exception e){
            e.printStackTrace();
        }
        return res;


    }
}
