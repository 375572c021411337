package com.evvatro.driver.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Container class for images, the IMG_Data holds a Base64 encoded image,
 * the image is decoded on demand
 */
public class Image 
{
  public String IMG_Name = "";    
  public String IMG_Data = "";
  
  public Bitmap IMG_Bitmap = null;
  public int IMG_Id;
  public int IMG_Width;
  public int IMG_Height;
  public int OFF_Id;
  
  /**
   * Decodes IMG_Data on the first call and caches it. A later change to IMG_Data is ignored until
   * IMG_Bitmap is set back to null.
   */
  public Bitmap getIMG_Bitmap()
  {
    if (IMG_Bitmap == null)
    {
      // use IMG_Data to create an instance of image
      byte[] decodedString = Base64.decode(this.IMG_Data, Base64.DEFAULT);
      // Data that cannot be decoded leaves IMG_Bitmap null, so every later call decodes again.
      IMG_Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);      
    }
    
    return IMG_Bitmap;
  }
}
