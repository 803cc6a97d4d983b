/*
 * Shows the posts from the intent in a list through postAdapter, with the "showImages" extra
 * defaulting to false. A click on a post with a non-empty url starts VideoPlayer with that post's
 * link and title.
 */
package com.peldelin.u14439p24206.embedded.MediaPlugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.peldelin.u14439p24206.R;

import java.util.ArrayList;

/**
 * Lists the posts of the "posts" extra; a video post opens the player.
 */
public class MediaPlugin extends Activity {

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.embedded_media_main);

		final ArrayList<PostItem> posts = (ArrayList<PostItem>)getIntent().getSerializableExtra("posts");
		ListView list = (ListView)findViewById(R.id.embedded_media_list);
		list.setAdapter(new postAdapter(this, R.layout.embedded_media_post_element, posts,
				getIntent().getBooleanExtra("showImages", false)));
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is used as an index into posts, so the adapter must list the posts in
				// the order it was given them.
				PostItem post = posts.get(position);
				// equalsIgnoreCase("") is true only for an empty url, so a click on a post without
				// a video does nothing.
				if(!post.url.equalsIgnoreCase("")) {
					Intent player = new Intent(MediaPlugin.this, VideoPlayer.class);
					player.putExtra("link", post.url);
					player.putExtra("title", post.title);
					startActivity(player);
				}
			}
		});
	}
}
