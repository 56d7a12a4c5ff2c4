package com.hp.ifc.ext.imp;

import com.hp.ifc.rep.AppException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The files of an import. The XML file holds CIM instances (CIM-XML):
 * <pre>
 * &lt;CIM CIMVERSION="2.0" DTDVERSION="2.0"&gt;&lt;DECLARATION&gt;&lt;DECLGROUP&gt;
 *   &lt;VALUE.OBJECT&gt;
 *     &lt;INSTANCE CLASSNAME="entity"&gt;
 *       &lt;PROPERTY NAME="attribute path" TYPE="string"&gt;&lt;VALUE&gt;text&lt;/VALUE&gt;&lt;/PROPERTY&gt; ...
 *     &lt;/INSTANCE&gt;
 *   &lt;/VALUE.OBJECT&gt; ...
 * &lt;/DECLGROUP&gt;&lt;/DECLARATION&gt;&lt;/CIM&gt;
 * </pre>
 * The master cuts it into chunk files of the same form in the shared folder,
 * named after it: name_00001.xml, name_00002.xml ... A process that loads a
 * chunk locks it first with a lock file beside it (name_00001.xml.lck); the
 * chunk is deleted when loaded, or moved to the error folder.
 */
public class AppImpXmlFileHandler {
    private static final String LOCK = ".lck"; //$NON-NLS-1$

    private final AppImpTask task;

    AppImpXmlFileHandler(AppImpTask task) {
        this.task = task;
    }

    /**
     * Reads the XML file once: it must be CIM-XML; its name and the number of
     * chunks it makes go to the state.
     */
    public void parseHeader() {
        File xml = new File(task.getXmlFile());
        int instances = 0;
        try {
            InputStream in = new FileInputStream(xml);
            try {
                XMLEventReader reader = newReader(in);
                boolean root = true;
                int inInstance = 0;
                while (reader.hasNext()) {
                    XMLEvent event = reader.nextEvent();
                    if (event.isStartElement()) {
                        String name = event.asStartElement().getName().getLocalPart();
                        if (root && !name.equals("CIM")) //$NON-NLS-1$
                            throw new AppException(xml + " is no CIM-XML file"); //$NON-NLS-1$
                        root = false;
                        if (name.equals("INSTANCE") && inInstance++ == 0) //$NON-NLS-1$
                            instances++;
                    }
                    else if (event.isEndElement() && event.asEndElement().getName().getLocalPart().equals("INSTANCE")) //$NON-NLS-1$
                        inInstance--;
                }
            }
            finally {
                in.close();
            }
        }
        catch (IOException | XMLStreamException e) {
            throw new AppException("Cannot read " + xml + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        task.getState().setXmlname(xml.getName());
        task.getState().setTotalXmlChunks((instances + task.getChunkSize() - 1) / task.getChunkSize());
        task.getLogHandler().writeLog(xml + ": " + instances + " items"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Cuts the XML file into chunk files in the shared folder. A chunk file
     * gets its name when it is complete.
     */
    public void chopWholeXmlFile() {
        File xml = new File(task.getXmlFile());
        String base = xml.getName().replaceFirst("\\.[^.]*$", ""); //$NON-NLS-1$ //$NON-NLS-2$
        new File(task.getSharedFolder()).mkdirs();
        XMLEventFactory events = XMLEventFactory.newInstance();
        try {
            InputStream in = new FileInputStream(xml);
            try {
                XMLEventReader reader = newReader(in);
                StartElement root = null;
                int chunks = 0;
                int inChunk = 0;
                File chunk = null;
                OutputStream out = null;
                XMLEventWriter writer = null;
                int depth = 0;
                while (reader.hasNext()) {
                    XMLEvent event = reader.nextEvent();
                    if (root == null && event.isStartElement())
                        root = event.asStartElement();
                    if (depth == 0 && event.isStartElement() && event.asStartElement().getName().getLocalPart().equals("INSTANCE")) { //$NON-NLS-1$
                        if (writer == null) {
                            chunk = new File(task.getSharedFolder(), base + "_" + String.valueOf(100001 + chunks++).substring(1) + ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
                            out = new FileOutputStream(chunk.getPath() + ".tmp"); //$NON-NLS-1$
                            writer = XMLOutputFactory.newInstance().createXMLEventWriter(out, "UTF-8"); //$NON-NLS-1$
                            writer.add(events.createStartDocument("UTF-8", "1.0")); //$NON-NLS-1$ //$NON-NLS-2$
                            writer.add(events.createStartElement("", "", "CIM", root.getAttributes(), Collections.emptyIterator())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            writer.add(events.createStartElement("", "", "DECLARATION")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            writer.add(events.createStartElement("", "", "DECLGROUP")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        }
                        writer.add(events.createStartElement("", "", "VALUE.OBJECT")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        depth = 1;
                        writer.add(event);
                        continue;
                    }
                    if (depth > 0) {
                        writer.add(event);
                        if (event.isStartElement())
                            depth++;
                        else if (event.isEndElement() && --depth == 0) {
                            writer.add(events.createEndElement("", "", "VALUE.OBJECT")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            if (++inChunk == task.getChunkSize()) {
                                closeChunk(writer, out, chunk);
                                writer = null;
                                inChunk = 0;
                            }
                        }
                    }
                }
                if (writer != null)
                    closeChunk(writer, out, chunk);
                task.getLogHandler().writeLog(xml + " cut into " + chunks + " chunks"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            finally {
                in.close();
            }
        }
        catch (IOException | XMLStreamException e) {
            throw new AppException("Cannot cut " + xml + " into chunks: " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private static void closeChunk(XMLEventWriter writer, OutputStream out, File chunk) throws XMLStreamException, IOException {
        writer.add(XMLEventFactory.newInstance().createEndDocument());
        writer.close();
        out.close();
        if (!new File(chunk.getPath() + ".tmp").renameTo(chunk)) //$NON-NLS-1$
            throw new IOException("cannot rename " + chunk + ".tmp"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static XMLEventReader newReader(InputStream in) throws XMLStreamException {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        return factory.createXMLEventReader(in);
    }

    /**
     * Locks the first chunk file of the folder that no process has locked.
     *
     * @return the chunk, or null if there is none to lock
     */
    public File lockChunkFile(String folder) {
        String[] names = getChunkNames(folder);
        for (int i = 0; i < names.length; i++) {
            File chunk = new File(folder, names[i]);
            File lock = new File(chunk.getPath() + LOCK);
            try {
                if (lock.createNewFile()) {
                    if (chunk.exists())
                        return chunk;
                    // loaded and unlocked by another process meanwhile
                    lock.delete();
                }
            }
            catch (IOException e) {
                throw new AppException("Cannot lock " + chunk + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return null;
    }

    /**
     * @return the first chunk file of the folder that a process has locked, or null.
     */
    public File getLockedChunkFile(String folder) {
        String[] names = getChunkNames(folder);
        for (int i = 0; i < names.length; i++) {
            File chunk = new File(folder, names[i]);
            if (new File(chunk.getPath() + LOCK).exists())
                return chunk;
        }
        return null;
    }

    /**
     * Moves a locked chunk to the error folder, its name prefixed with the reason.
     */
    public void moveChunkFileToErrorDir(File chunk, String reason) {
        File folder = new File(task.getErrorFolder());
        folder.mkdirs();
        File target = new File(folder, reason + "_" + chunk.getName()); //$NON-NLS-1$
        if (chunk.renameTo(target))
            task.getLogHandler().writeLog(chunk.getName() + " moved to " + target + " (" + reason + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        else
            task.getErrorHandler().processWarning("Cannot move " + chunk + " to " + target); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void unlockChunkFile(File chunk) {
        new File(chunk.getPath() + LOCK).delete();
    }

    /**
     * @return the chunk files (*.xml) of the folder, in the order they were cut.
     */
    private static String[] getChunkNames(String folder) {
        String[] all = new File(folder).list();
        Vector names = new Vector();
        for (int i = 0; all != null && i < all.length; i++) {
            if (all[i].toUpperCase().endsWith(".XML")) //$NON-NLS-1$
                names.addElement(all[i]);
        }
        String[] result = new String[names.size()];
        names.copyInto(result);
        Arrays.sort(result);
        return result;
    }

    /**
     * @return the number of the chunk (its name ends with _number.xml), or 0.
     */
    static int getChunkNr(File chunk) {
        String name = chunk.getName();
        try {
            return Integer.parseInt(name.substring(name.lastIndexOf('_') + 1, name.length() - 4));
        }
        catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Reads the instances of a chunk file.
     *
     * @return per instance: { { class name }, property names, values }
     */
    Vector readInstances(File chunk) throws Exception {
        Vector result = new Vector();
        NodeList instances = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(chunk).getElementsByTagName("INSTANCE"); //$NON-NLS-1$
        for (int i = 0; i < instances.getLength(); i++) {
            Element instance = (Element) instances.item(i);
            Vector names = new Vector();
            Vector values = new Vector();
            for (Node node = instance.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element && ((Element) node).getTagName().equals("PROPERTY")) { //$NON-NLS-1$
                    names.addElement(((Element) node).getAttribute("NAME")); //$NON-NLS-1$
                    NodeList value = ((Element) node).getElementsByTagName("VALUE"); //$NON-NLS-1$
                    values.addElement(value.getLength() == 0 ? "" : value.item(0).getTextContent()); //$NON-NLS-1$
                }
            }
            String[][] item = { { instance.getAttribute("CLASSNAME") }, new String[names.size()], new String[values.size()] }; //$NON-NLS-1$
            names.copyInto(item[1]);
            values.copyInto(item[2]);
            result.addElement(item);
        }
        return result;
    }
}
