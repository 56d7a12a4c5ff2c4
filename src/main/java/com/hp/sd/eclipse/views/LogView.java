package com.hp.sd.eclipse.views;

import com.hp.ifc.ui.AppPrintStream;
import com.hp.ifc.util.AppLog;

import java.io.ByteArrayOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the program's log: every entry that is written to the log while the
 * view is open.
 */
public class LogView extends ViewPart {
   public static final String ID = "com.hp.sd.eclipse.views.log"; //$NON-NLS-1$

   private Text text;

   @Override
   public void createPartControl(Composite parent) {
      text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
      AppLog.setLogOutputStream(new AppPrintStream(new LogStream(parent.getDisplay())));
   }

   @Override
   public void setFocus() {
      text.setFocus();
   }

   @Override
   public void dispose() {
      AppLog.setLogOutputStream(null);
      super.dispose();
   }

   /**
    * Collects what the log writes and appends it to the text on the display
    * thread each time the log flushes an entry.
    */
   private class LogStream extends ByteArrayOutputStream {
      private final Display display;

      LogStream(Display display) {
         this.display = display;
      }

      @Override
      public synchronized void flush() {
         final String entry = toString();
         reset();
         if (entry.length() == 0 || display.isDisposed())
            return;
         display.asyncExec(new Runnable() {
            public void run() {
               if (!text.isDisposed())
                  text.append(entry);
            }
         });
      }
   }
}
