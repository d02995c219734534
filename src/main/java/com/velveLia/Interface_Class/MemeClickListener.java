package com.velveLia.Interface_Class;

/**
 * Callback for a tapped meme. Its id, title, url and type are all passed as plain strings.
 */
public interface MemeClickListener {
    void onClick(String id,String titile,String url,String type);
}
