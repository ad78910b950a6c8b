package com.jalvavio.dera.fragment.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.jalvavio.dera.R;
import com.jalvavio.dera.model.DataHolder;
import com.jalvavio.dera.model.RegisteredServices;
import com.jalvavio.dera.utils.FirebaseImageLoader;
import com.jalvavio.dera.utils.PermissionRequest;

public class ServiceProviderDetailFragment extends Fragment {
    private RegisteredServices mServiceProvider;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_provider_detail, container, false);
          mServiceProvider = DataHolder.getInstance().getmCurrentSelectedProvider();
        TextView description = (TextView)view.findViewById(R.id.provider_text);
        // The description is set only when both the provider and its text exist; otherwise the
        // layout's text stays.
        if(mServiceProvider != null && mServiceProvider.getDescription() != null) {
            description.setText(mServiceProvider.getDescription());
        }
        ImageView serviceImg = (ImageView)view.findViewById(R.id.user_img);
        mServiceProvider.getImage_path();
        StorageReference storageReference = FirebaseStorage.getInstance().getReference();
        String userid = mServiceProvider.getCreated_by().replaceAll("\\.","").replace("@","");
        String imagepath = "service/" + mServiceProvider.getGroup_key() + "/" + userid + "/" + userid + ".png";
        StorageReference riversRef = storageReference.child(imagepath);
        // The image is loaded from Firebase Storage through FirebaseImageLoader, and app_logo is
        // shown if the load fails.
        Glide.with(getActivity()).using(new FirebaseImageLoader()).load(riversRef).error(R.drawable.app_logo).into(serviceImg);
        Button callBtn = (Button)view.findViewById(R.id.call_btn);
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mServiceProvider != null) {
                    String phoneNumber = mServiceProvider.getMobile_no();
                    if(phoneNumber != null && !phoneNumber.isEmpty()){
                        if(PermissionRequest.verifyCallPermission(getActivity())){
                            // ACTION_CALL dials directly with a "tel:" URI instead of opening the
                            // dialer first.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent data){
        if(requestcode == 3 && resultcode == Activity.RESULT_OK){
            String phoneNumber = mServiceProvider.getMobile_no();
            if(phoneNumber != null && !phoneNumber.isEmpty()){
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
            }
        }
    }


}
