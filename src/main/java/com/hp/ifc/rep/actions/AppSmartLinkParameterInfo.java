package com.hp.ifc.rep.actions;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.marshal.AppAttributeSelection;

/**
 * One parameter of a smart link: a text, the value of an attribute chain of
 * the item the link runs for, and a text after it. The parameters of a link
 * are joined in their sort order.
 */
public class AppSmartLinkParameterInfo extends AppAbstractInfo
{
  private static final int VERSION = 1;

  /** Attributes of a parameter item: sequence, text before, attribute chain, text after. */
  private static final long SEQUENCE = 100411L, PRE_TEXT = 100412L, ATTRIBUTE = 100413L, POST_TEXT = 100414L;

  private int sortOrder;
  private String preText;
  private AppOID[] attribute;
  private String postText;

  public AppSmartLinkParameterInfo()
  {
  }

  public AppSmartLinkParameterInfo(int sortOrder, String preText, AppOID[] attribute, String postText)
  {
    setNewID();
    this.sortOrder = sortOrder;
    this.preText = preText;
    this.attribute = attribute;
    this.postText = postText;
  }

  public int getSortOrder()
  {
    return sortOrder;
  }

  public String getPreText()
  {
    return preText;
  }

  /**
   * @return the attribute chain whose value is put between the texts, or null.
   */
  public AppOID[] getAttribute()
  {
    return attribute;
  }

  public String getPostText()
  {
    return postText;
  }

  /**
   * @return the attributes of a parameter item.
   */
  public static AppAttributeSelection getAttributeSelection()
  {
    AppAttributeSelection selection = new AppAttributeSelection();
    selection.putValue(21L);
    selection.putValue(SEQUENCE);
    selection.putValue(PRE_TEXT);
    selection.putValue(ATTRIBUTE);
    selection.putValue(POST_TEXT);
    return selection;
  }

  /**
   * @return the parameter as the user sees it: the texts with the captions
   *         of the attribute chain in brackets between them.
   */
  public String toString()
  {
    String value = (attribute == null || attribute.length == 0) ? "" : "[" + AppOverviewConditionInfo.toText(attribute) + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    return (preText == null ? "" : preText) + value + (postText == null ? "" : postText); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public void load(IAppDataStream stream)
  {
    super.load(stream);
    if (stream.readInt() > VERSION)
      throw new AppClassVersionException();
    sortOrder = stream.readInt();
    preText = AppStreamer.readString(stream);
    attribute = (AppOID[]) AppStreamer.readValue(stream);
    postText = AppStreamer.readString(stream);
  }

  public void save(IAppDataStream stream)
  {
    super.save(stream);
    stream.writeInt(VERSION);
    stream.writeInt(sortOrder);
    AppStreamer.writeString(stream, preText);
    AppStreamer.writeValue(stream, attribute);
    AppStreamer.writeString(stream, postText);
  }
}
