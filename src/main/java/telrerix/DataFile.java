package telrerix;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataFile {
    public byte[][]records;

    public DataFile(String fileName,boolean singleRecord) {
        String dir="/telrerix/dat/";
        dir =dir+fileName;
        InputStream is;
        try{
            is=this.getClass().getResourceAsStream(dir);
        }catch(RuntimeException e){
            is=null;
        }
        try{
            byte[] temp=new byte[2400];
            DataInputStream s=new DataInputStream(is);
            int count,dataLength=0;
            do{
                count=s.read(temp,dataLength,temp.length-dataLength);
                // When the stream ends before the buffer fills, read's final -1 is added too, so
                // dataLength ends one below the bytes read; the single-record copy adds the 1
                // back then. At most 2400 bytes are read.
                dataLength+=count;
            }while (count!=-1 && dataLength<temp.length);
            s.close();


            if (!singleRecord) {
                // Up to 59 records; an exception while splitting leaves the remaining slots null.
                records =new byte[59][];
                try{
                    splitRecords(temp,dataLength);
                }catch(RuntimeException e){
                }
            }else {
                int size=(count==-1)?dataLength+1:dataLength;
                records =new byte[1][size];
                for(int k=0;k<size;k++){
                    records[0][k]=temp[k];
                }
            }
            
        }catch(IOException ioe){
        }
    }

    // Records are separated by the byte 'e'; two in a row end the data
    public final void splitRecords(byte[]arr,int dataLength) {
        int cc=0,limit=arr.length,ini=0;
        int k=0;
        byte[] p;
        do{
            if(arr[k]!='e') {k++;}
            else {
                limit=k-ini;
                p=new byte[limit];
                for(int kk=0;kk<limit;kk++){
                    p[kk]=arr[kk+ini];
                }
                records[cc]=p;
                cc++;
                ini=k+1;
                k=ini;
                // Scanning stops when the byte after a separator is also 'e'; separators are
                // never kept in a record.
                if (arr[k]=='e') k=arr.length;
            }
        }while(k<dataLength);
    }

    public final byte[] getRecord(short recordId) {
        byte[] blank={0,0,0};
        try{
            // An id outside the table, or a failed load, yields a new {0,0,0}; a slot never filled
            // returns null.
            return records[recordId];
        }catch(RuntimeException e){}
        return blank;
    }
}
