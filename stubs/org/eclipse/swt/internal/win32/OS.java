/*
 * Stand-in for SWT's Windows API class org.eclipse.swt.internal.win32.OS, which exists only
 * in SWT for Windows: does what this platform can. Only the members this source calls.
 */
package org.eclipse.swt.internal.win32;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.program.Program;

/**
 * ShellExecuteEx opens the file or URL with the desktop's program for it, or runs
 * the program with the parameters given. There is no registry: opening a key
 * finds nothing. The heap holds the strings given to MoveMemory, for
 * ShellExecuteEx to read. Window and menu calls do nothing.
 */
public class OS
{
	public static final int ERROR_FILE_NOT_FOUND = 2;
	public static final int ERROR_NO_MORE_ITEMS = 259;
	public static final int KEY_READ = 0x20019;
	public static final int HEAP_ZERO_MEMORY = 0x8;
	public static final int MFT_SEPARATOR = 0x800;
	public static final int LVS_SINGLESEL = 0x4;

	private static final Map<Integer, char[]> heap = new HashMap<Integer, char[]>(); // pointer -> chars
	private static int nextPointer = 0x10000;

	private OS()
	{
	}

	public static int RegOpenKeyEx(int hKey, TCHAR lpSubKey, int ulOptions, int samDesired, int[] phkResult)
	{
		return ERROR_FILE_NOT_FOUND;
	}

	public static int RegQueryValueEx(int hKey, TCHAR lpValueName, int lpReserved, int[] lpType, TCHAR lpData, int[] lpcbData)
	{
		return ERROR_FILE_NOT_FOUND;
	}

	public static int RegEnumKeyEx(int hKey, int dwIndex, TCHAR lpName, int[] lpcName, int[] lpReserved, TCHAR lpClass, int[] lpcClass, FILETIME lpftLastWriteTime)
	{
		return ERROR_NO_MORE_ITEMS;
	}

	public static int RegCloseKey(int hKey)
	{
		return 0;
	}

	public static int GetProcessHeap()
	{
		return 1;
	}

	/**
	 * @return a pointer to dwBytes zeroed bytes
	 */
	public static synchronized int HeapAlloc(int hHeap, int dwFlags, int dwBytes)
	{
		int pointer = nextPointer;
		nextPointer += Math.max(dwBytes, 1);
		heap.put(Integer.valueOf(pointer), new char[(dwBytes + 1) / TCHAR.sizeof]);
		return pointer;
	}

	public static synchronized boolean HeapFree(int hHeap, int dwFlags, int lpMem)
	{
		return heap.remove(Integer.valueOf(lpMem)) != null;
	}

	/**
	 * Copies Length bytes of the chars to the memory at Destination.
	 */
	public static synchronized void MoveMemory(int Destination, TCHAR Source, int Length)
	{
		char[] memory = heap.get(Integer.valueOf(Destination));
		if (memory != null)
			System.arraycopy(Source.chars, 0, memory, 0, Math.min(Math.min(memory.length, Source.chars.length), Length / TCHAR.sizeof));
	}

	/**
	 * Opens lpFile in lpDirectory; with lpParameters, runs the program lpFile
	 * with them as its command line (words, "quoted" ones kept whole).
	 *
	 * @return whether it was opened
	 */
	public static boolean ShellExecuteEx(SHELLEXECUTEINFO lpExecInfo)
	{
		String file = read(lpExecInfo.lpFile);
		if (file == null)
			return false;
		String parameters = read(lpExecInfo.lpParameters);
		String directory = read(lpExecInfo.lpDirectory);
		if (parameters == null)
			return Program.launch(file, directory);
		List<String> command = new ArrayList<String>();
		command.add(file);
		Matcher words = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(parameters); //$NON-NLS-1$
		while (words.find())
			command.add(words.group(1) != null ? words.group(1) : words.group(2));
		try
		{
			new ProcessBuilder(command).directory(directory == null ? null : new File(directory)).start();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	private static synchronized String read(int pointer)
	{
		char[] memory = heap.get(Integer.valueOf(pointer));
		if (memory == null)
			return null;
		int length = 0;
		while (length < memory.length && memory[length] != 0)
			length++;
		return new String(memory, 0, length);
	}

	public static int InsertMenuItem(long hMenu, int uItem, boolean fByPosition, MENUITEMINFO lpmii)
	{
		return 0;
	}

	public static long DefWindowProc(long hWnd, int Msg, long wParam, long lParam)
	{
		return 0;
	}
}
