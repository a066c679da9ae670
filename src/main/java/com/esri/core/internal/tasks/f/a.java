/*
 * Holds feature maps as a FeatureResult, answering featureCount with the list's size and iteration
 * with a b built on that list; fields and the transfer-limit flag go to the inherited setters.
 */
package com.esri.core.internal.tasks.f;

import com.esri.core.map.FeatureResult;
import com.esri.core.map.Field;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class a extends FeatureResult{

  private ArrayList<Map<String, Object>> a;
  
  public a(ArrayList<Map<String, Object>> features, ArrayList<Field> fields, boolean exceededTransferLimit){
    this.a = features;
    this.setFields(fields);
    this.setExceededTransferLimit(exceededTransferLimit);
  }
  
  @Override
  public Iterator<Object> iterator() {
    return new b(this.a);
  }

  @Override
  public long featureCount() {
    return this.a.size();
  }
 
  void a(List<Field> fields)
  {
    this.setFields(fields);
  }
}
