/*
 * Started by WinLog.toZip on the log folder, this thread prunes old archives. It collects zip
 * files whose names contain "info" and, separately, those containing "error". For each group
 * holding more than eight, it ranks them newest first by modification time and deletes all but the
 * seven newest.
 */
package cn.fendalix.log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检测log目录下zip文件个数，超过8份时只保留最新的7份
 */
public class ZIPThread extends Thread{
	private String path;
	private Map<Integer,File> map_file = null;
	private Map<Integer,File> map_err_file = null;
	public ZIPThread(String path) {
		this.path = path;
	}
	@Override
	public void run() {
		super.run();
		File dir = new File(path);
		// listFiles gives null when the path is not a readable directory, leaving both lists empty
		// so nothing is deleted.
		File[] fileList = dir.listFiles();
		List<File> list_file = new ArrayList<>();
		List<File> list_err_file = new ArrayList<>();
		if(fileList!=null) {
			for (int i = 0; i < fileList.length; i++) {
				String fileName = fileList[i].getName();
				// Plain substring checks, so a zip name containing both "info" and "error" joins
				// both groups.
				if(fileName.indexOf("info")!=-1) {
					if(fileName.indexOf("zip")!=-1) {
						list_file.add(fileList[i]);
					}
				}
				if(fileName.indexOf("error")!=-1) {
					if(fileName.indexOf("zip")!=-1) {
						list_err_file.add(fileList[i]);
					}
				}
			}
		}
		
		//判断压缩后的info文件是不是超过了8份
		if(list_file.size()>8) {
			// Pruning starts only at nine archives. Nine files rank 1 to 9, and ranks 8 and 9 are
			// deleted, leaving seven.
			map_file = new HashMap<>();
			// Newest first, so each archive's index is its rank by age, whatever day or count its name holds.
			list_file.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
			for (File file : list_file) {
				// Keys run 1 to n in sorted order, so the HashMap's iteration order does not
				// matter.
				int index = map_file.size()+1;
				map_file.put(index, file);
			}
			
			for(Map.Entry<Integer,File> entry:map_file.entrySet()) {
				// Keeps the 7 newest archives and deletes the older ones.
				if(entry.getKey()>7) {
					File deleteFile = entry.getValue();
					deleteFile.delete();
				}
			}
		}
		
		//判断压缩后的error文件是不是超过了8份
		if(list_err_file.size()>8) {
			map_err_file = new HashMap<>();
			list_err_file.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
			for (File file : list_err_file) {
				int index = map_err_file.size()+1;
				map_err_file.put(index, file);
			}
			
			for(Map.Entry<Integer,File> entry:map_err_file.entrySet()) {
				if(entry.getKey()>7) {
					File deleteFile = entry.getValue();
					deleteFile.delete();
				}
			}
		}
		
	}
}
