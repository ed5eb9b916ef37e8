parcelable android.os.Bundle;
parcelable android.graphics.Bitmap;
parcelable br.com.dranomex.newland.newlandservice.rfreader.ApduResponse;
interface br.com.dranomex.newland.newlandservice.rfreader.OnPassListener;
interface br.com.dranomex.newland.newlandservice.rfreader.OnPassAndActiveListener;
