package com.hp.ifc.rep.actions;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.marshal.AppCriteriumOperatorEnum;

/**
 * A condition of an overview action: the items of the overview are those
 * whose attribute chain "to" compares (criterium operator, see
 * AppCriteriumOperatorEnum) with the value of the chain "from" of the item
 * the action runs for.
 */
public class AppOverviewConditionInfo extends AppAbstractInfo
{
  private static final int VERSION = 1;

  private AppOID[] fromAttribute;
  private int operator;
  private AppOID[] toAttribute;

  public AppOverviewConditionInfo()
  {
  }

  /**
   * @return the attribute chain of the item the action runs for.
   */
  public AppOID[] getFromAttribute()
  {
    return fromAttribute;
  }

  public int getOperator()
  {
    return operator;
  }

  /**
   * @return the attribute chain of the items of the overview.
   */
  public AppOID[] getToAttribute()
  {
    return toAttribute;
  }

  /**
   * @return "to operator from", by the captions of the attributes.
   */
  public String toString()
  {
    return toText(toAttribute) + " " + AppCriteriumOperatorEnum.getOperator(0, operator) + " " + toText(fromAttribute); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * @return the captions of the attribute chain joined by dots.
   */
  static String toText(AppOID[] chain)
  {
    StringBuffer text = new StringBuffer();
    for (int i = 0; chain != null && i < chain.length; i++)
    {
      AppAttributeInfo info = AppObjectModel.getAttributeInfo(chain[i]);
      if (i > 0)
        text.append('.');
      text.append(info == null ? String.valueOf(chain[i]) : info.getText());
    }
    return text.toString();
  }

  public void load(IAppDataStream stream)
  {
    super.load(stream);
    if (stream.readInt() > VERSION)
      throw new AppClassVersionException();
    fromAttribute = (AppOID[]) AppStreamer.readValue(stream);
    operator = stream.readInt();
    toAttribute = (AppOID[]) AppStreamer.readValue(stream);
  }

  public void save(IAppDataStream stream)
  {
    super.save(stream);
    stream.writeInt(VERSION);
    AppStreamer.writeValue(stream, fromAttribute);
    stream.writeInt(operator);
    AppStreamer.writeValue(stream, toAttribute);
  }
}
