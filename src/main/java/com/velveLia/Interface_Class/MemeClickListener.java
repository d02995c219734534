package com.velveLia.Interface_Class;

/**
 * Callback for a tapped meme. Its url, title, id and category id are all passed as plain strings.
 */
public interface MemeClickListener {
    void onClick(String url,String title,String id,String categoryId);
}
