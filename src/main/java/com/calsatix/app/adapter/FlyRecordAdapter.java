/*
 * Backs a list with one row per record file, where each file holds a JSON array of objects with
 * date, distance, altitude, longitude and latitude fields. Callers hand over the file list through
 * setFileArrayList, and the list view calls getCount, getItem and getView. Each getView call reads
 * and parses that row's file again. The row's five text views are cached in a ViewHolder stored in
 * the view's tag, so recycled rows skip the lookups.
 */
package com.calsatix.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatix.app.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlyRecordAdapter extends BaseAdapter {

    LayoutInflater layoutInflater;
    ArrayList<File> fileArrayList;
    /**
     * Both public fields are overwritten by every getView call, so they hold the file and list
     * size of the row bound most recently, not of any selected row.
     */
    public File file = null;
    public int listSize = 0;

    public FlyRecordAdapter(Context context) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fileArrayList = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list, and clearData, act on
     * the same object the caller holds.
     */
    public void setFileArrayList(ArrayList<File> list) {
        fileArrayList = list;
    }

    public void clearData() {
        fileArrayList.clear();
    }

    public ArrayList<File> getList() {
        return fileArrayList;
    }


    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view asks for no rows.
        return fileArrayList == null ? 0 : fileArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return fileArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // A null view means there is no row to recycle: the new row is inflated without attaching
        // it to a parent, and its text views are looked up once and kept in the tag.
        if (view == null){
            holder = new ViewHolder();
            //把自定义的布局转化成view对象view
            view = layoutInflater.inflate(R.layout.fly_record_adapter,
                    null,false);

            holder.date = view.findViewById(R.id.fly_record_adapter_date);
            holder.distance = view.findViewById(R.id.fly_record_adapter_distance);
            holder.altitude = view.findViewById(R.id.fly_record_adapter_altitude);
            holder.longitude = view.findViewById(R.id.fly_record_adapter_longitude);
            holder.latitude = view.findViewById(R.id.fly_record_adapter_latitude);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        file = fileArrayList.get(i);
        listSize = fileArrayList.size();
        Log.d("tv_title", "file.getName() = " + file.getName() + ", i = " + i + ", getAbsolutePath = " + file.getAbsolutePath() + ", size = " + listSize);

        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        JSONArray flyRecordArray = null;
        // A recycled row is emptied first, so a file that can't be read shows nothing rather
        // than another file's values.
        holder.date.setText("");
        holder.distance.setText("");
        holder.altitude.setText("");
        holder.longitude.setText("");
        holder.latitude.setText("");

        try {
            //打开文件输入流
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);

            //读取数据
            StringBuffer sb = new StringBuffer();
            String line;
            // Lines are joined with no separator; line breaks in JSON are only whitespace between
            // tokens, so dropping them keeps the text parseable.
            while ((line = br.readLine())!= null){
                sb.append(line);
            }

            //关闭IO流
            br.close();
            isr.close();
            fis.close();

            flyRecordArray = new JSONArray(sb.toString());
            int count = flyRecordArray.length();
            // Every record writes into the same five views, so the row ends up showing the last
            // record. An empty array writes nothing and leaves the row empty.
            for (int j = 0; j < count; j++){

                JSONObject flyRecordContentObject = flyRecordArray.getJSONObject(j);
                // getString and getDouble throw JSONException when a key is missing or has the
                // wrong type. All five reads come before any write, so a bad record changes
                // nothing on the row.
                String date = flyRecordContentObject.getString("date");
                double distance = flyRecordContentObject.getDouble("distance");
                double altitude = flyRecordContentObject.getDouble("altitude");
                double longitude = flyRecordContentObject.getDouble("longitude");
                double latitude = flyRecordContentObject.getDouble("latitude");

                holder.date.setText(date);
                // Concatenating with an empty string uses Double.toString, so a distance of 12
                // shows as 12.0 and very large or small values use E notation.
                holder.distance.setText( distance + "");
                holder.altitude.setText(altitude + "");
                holder.longitude.setText(longitude + "");
                holder.latitude.setText(latitude + "");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }


    final class ViewHolder{
        TextView date, distance, altitude, longitude, latitude;
    }
}
