package cn.fendalix.log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检测log目录下zip文件个数，超过8份时删除编号大于7的文件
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
		File[] fileList = dir.listFiles();
		List<File> list_file = new ArrayList<>();
		List<File> list_err_file = new ArrayList<>();
		if(fileList!=null) {
			for (int i = 0; i < fileList.length; i++) {
				String fileName = fileList[i].getName();
				// Plain substring match, so a name containing both words lands in both lists.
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
			// Pruning starts only when there are more than 8 archives.
			map_file = new HashMap<>();
			for (File file : list_file) {
				// Parses the text between the last "-" and the first ".". A name ending "-3.zip"
				// gives 3. A name without a number there makes parseInt throw and ends the run.
				int index = Integer.parseInt(file.getName().substring(file.getName().lastIndexOf("-")+1,file.getName().indexOf(".")));
				map_file.put(index, file);
			}
			
			for(Map.Entry<Integer,File> entry:map_file.entrySet()) {
				// Keeps counts 1 to 7 and deletes every archive with a higher count.
				if(entry.getKey()>7) {
					File deleteFile = entry.getValue();
					deleteFile.delete();
				}
			}
		}
		
		//判断压缩后的error文件是不是超过了8份
		if(list_err_file.size()>8) {
			map_err_file = new HashMap<>();
			for (File file : list_err_file) {
				int index = Integer.parseInt(file.getName().substring(file.getName().lastIndexOf("-")+1,file.getName().indexOf(".")));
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
