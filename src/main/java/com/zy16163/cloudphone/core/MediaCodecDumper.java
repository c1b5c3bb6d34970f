/*
 * Records frames, passed as byte buffers with a pts and an EncodedImage frame type, into three
 * files in a dump directory: the raw bytes, a binary index of sizes and timestamps, and a readable
 * text log. The constructor prepares the directory, opens all three streams and writes a header
 * line such as "name,width:1280,height:720,colorFormat:21" to the text file. Each writeFrame call
 * then appends one index record and one text line before the frame bytes, and close flushes and
 * closes the streams. The text log's diff field relies on the previous frame's time, which is kept
 * between calls.
 */
package com.zy16163.cloudphone.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.webrtcncg.EncodedImage;
import org.webrtcncg.Logging;

public class MediaCodecDumper {
    private final FileOutputStream dataStream, sizeStream,textStream;

    /**
     * Time of the previous frame-info write, starting at construction, so the first frame's diff
     * is measured from when the dumper was built.
     */
    private long startTimeMillis=System.currentTimeMillis();
    public MediaCodecDumper(String dir,String filename,int width,int height, int colorFormat) {
        File file = new File(dir);
        // A plain file at the directory path is deleted and replaced by a directory. A non-empty
        // existing directory is renamed to the path with the current milliseconds appended, and a
        // new one is made in its place. An empty one is reused.
        if (file.isFile()) {
            file.delete();
            file.mkdirs();
            RtcConfig2.getInstance().log("MediaCodecDumper","existing dumping file, delete it");
        } else if (file.isDirectory() && file.exists()) {
            File [] dumpFiles=file.listFiles();
            if(dumpFiles!=null&&dumpFiles.length>0) {
                RtcConfig2.getInstance().log("MediaCodecDumper","existing dumping dir, rename it to:", dir + System.currentTimeMillis());
                file.renameTo(new File(dir + System.currentTimeMillis()));
                file.mkdirs();
            }else {
                RtcConfig2.getInstance().log("MediaCodecDumper","existing dumping dir,but empty,keep it");
            }
        } else {
            file.mkdirs();
        }
        String dataFilePath = dir + "/dump." + filename;
        String indexFilePath = dir + "/dump." + filename +".size";
        String textFilePath = dir + "/dump." + filename +".txt";
        file=new File(dataFilePath);
        File indexFile=new File(indexFilePath);
        File textFile=new File(textFilePath);
        try {
            // Append is false, so earlier dump files with the same name are truncated.
            dataStream =TracedFileOutputStream.Factory.create(new FileOutputStream(file.getAbsolutePath(), false), file.getAbsolutePath(), false);
            sizeStream=TracedFileOutputStream.Factory.create(new FileOutputStream( indexFile.getAbsolutePath(), false), indexFile.getAbsolutePath(), false);
            textStream=TracedFileOutputStream.Factory.create(new FileOutputStream( textFile.getAbsolutePath(), false), textFile.getAbsolutePath(), false);
            textStream.write((filename+",width:"+width+",height:"+height+",colorFormat:"+colorFormat+"\n").getBytes());
        } catch (IOException e) {
            throw new RuntimeException("Unable to create output file " + file.getAbsolutePath(), e);
        }
        RtcConfig2.getInstance().log("MediaCodecDumper","dump at "+file.getAbsolutePath());
    }
    /**
     * ByteBuffer is big-endian by default, so the eight bytes run from most to least significant.
     */
    public byte[] longToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.putLong(x);
        return buffer.array();
    }
    public void close(){
        try {
            if (dataStream != null) {
                dataStream.flush();
                dataStream.close();
            }
            if (sizeStream!= null) {
                sizeStream.flush();
                sizeStream.close();
            }
            if (textStream!= null) {
                textStream.flush();
                textStream.close();
            }
        }catch (IOException ignore) {

        }
    }
    public void writeFrame(ByteBuffer src, long pts, EncodedImage.FrameType frameType){
        // The bytes from position to limit are recorded and written; they are read through a
        // duplicate, which leaves the buffer's position unchanged.
        byte [] data=new byte [src.remaining()];
        src.duplicate().get(data);
        writeFrameInfo(data.length, pts, frameType);
        writeData(data);
    }
    public void writeData(byte[] data){
        try{
            if (dataStream != null) {
                dataStream.write(data);
            }
        }catch (Exception e) {
            throw new RuntimeException("failed writing data to file ", e);
        }
    }
    /**
     * Each index record is 12 bytes: the size as 4 big-endian bytes, then the pts as 8 big-endian
     * bytes. For size 300 the first four bytes are 00 00 01 2C.
     */
    public void writeFrameInfo(int size,long pts,EncodedImage.FrameType type){
        try{
            if (sizeStream != null) {
                sizeStream.write(intToBytes(size));
                sizeStream.write(longToBytes(pts));
            }
        }catch (Exception e) {
            throw new RuntimeException("failed writing data to file ", e);
        }
        // Key frames are marked I, delta frames P, and any other type E.
        String str=",E";
        if(type== EncodedImage.FrameType.VideoFrameKey){
            str=",I";
        }else if(type== EncodedImage.FrameType.VideoFrameDelta){
            str=",P";
        }
        long thisTime=System.currentTimeMillis();
        String s=size+",pts:"+pts+str+",diff:"+(thisTime-startTimeMillis)+"\n";
        try{
            if (textStream!= null) {
                textStream.write(s.getBytes());
            }
            // Set after the text write so that the next frame's diff is measured from this one.
            startTimeMillis=thisTime;
        }catch (Exception e) {
            throw new RuntimeException("failed writing data to file ", e);
        }
        Logging.d("MediaCodecDumper","frame:"+size+type);
    }
    private static byte[] intToBytes(int value) {
        return new byte[] {
                (byte)(value >> 24),
                (byte)(value >> 16),
                (byte)(value >> 8),
                (byte)value
        };
    }
}
