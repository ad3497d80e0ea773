/*
 * Manages image files kept in one directory per file type under the configured static location. It
 * writes uploads, deletes files, lists them and swaps which file holds the type's active name.
 * Every path comes from getFilePath, which joins the location setting and the type's directory
 * name. toggleFile moves the current active file to a timestamped name and then moves the chosen
 * file onto the active name.
 */
package com.torritro.ishare.eip.admin.service.sys.utils;

import com.google.common.collect.Lists;
import com.torritro.ishare.eip.admin.common.constant.SYS_FILE_TYPE;
import com.torritro.ishare.eip.admin.service.sys.config.AdminConfig;
import com.torritro.ishare.eip.admin.service.sys.form.SysFileForm;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class  StaticResourceUtils {

	@Autowired
	private AdminConfig adminConfig;

	/**
	 * substring(5) drops the five characters of "file:"; for example "file:./static" becomes
	 * "./static" plus a separator plus the type's directory name.
	 */
	public String getFilePath(SYS_FILE_TYPE type) {
		// 去掉静态资源位置的 "file:" 前缀
		return adminConfig.getResourcesStaticLocations().substring(5) + File.separator + type.getDirName();
	}
	
	public void uploadFile(SYS_FILE_TYPE fileType, BufferedImage uploadFile, String originalFilename) throws IOException {
		// getName strips any directory part, so "a/b.png" is written as b.png inside the type
		// directory.
		String fileName = FilenameUtils.getName(originalFilename);
		String extension = FilenameUtils.getExtension(fileName);

		// The directory is created on the first upload. A file already stored under the same name
		// is replaced.
		File logoDirFile = new File(getFilePath(fileType));
		if(!logoDirFile.exists()) {
			logoDirFile.mkdirs();
		}
		
		// The image format is chosen from the extension; ImageIO.write reports an unsupported
		// format by returning false, which is thrown on as an IOException.
		if (!ImageIO.write(uploadFile, extension, new File(getFilePath(fileType) + File.separator + fileName))) {
			throw new IOException("不支持的图片格式:" + fileName);
		}

	}

	/**
	 * The results of delete are ignored, so names with no matching file are skipped silently.
	 */
	public void deleteFile(SYS_FILE_TYPE fileType, SysFileForm[] fileForms) {

		for (SysFileForm form : fileForms) {
			File logoFile = new File(getFilePath(fileType) + File.separator + FilenameUtils.getName(form.getName()));
			logoFile.delete();
		}
	}

	public List<String> fileNameList(SYS_FILE_TYPE fileType) {

		List<String> nameList = Lists.newArrayList();
		File logoDirFile = new File(getFilePath(fileType));
		// listFiles returns null when the directory is missing, which leaves the list empty.
		File[] files = logoDirFile.listFiles();
		if (files != null) {
			for (File file : files) {
				String fileName = file.getName();
				if(fileName.endsWith(fileType.getActiveFileSuffix())) {
					nameList.add(file.getName());
				}
			}
		}
		// Natural String order is case-sensitive, so "B.png" sorts before "a.png".
		Collections.sort(nameList, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		});
		return nameList;
	}

	public void toggleFile(SYS_FILE_TYPE fileType, SysFileForm fileForm) throws IOException {

		String fileName = FilenameUtils.getName(fileForm.getName());
		// Choosing the name that is already active changes nothing. Without this return, the
		// active file would be archived and then copied from a source that no longer exists.
		if(fileType.getFileFullName().equals(fileName)) {
			return;
		}

		//删除当前启用的文件和禁用对应的文件
		File oldActiveFile = new File(getFilePath(fileType) + File.separator + fileType.getFileFullName());
		// The old file is copied to "<millis>.<suffix>" before it is deleted, so a failed copy
		// throws before anything is lost. The archived copy still ends with the suffix, so
		// fileNameList keeps listing it.
		if (oldActiveFile.exists()) {

			// 先copy为其它名称
			FileUtils.copyFile(oldActiveFile, new File(getFilePath(fileType) + File.separator+System.currentTimeMillis()+"."+fileType.getActiveFileSuffix()),
					false);
			// 再删除
			oldActiveFile.delete();
		} 
			
		
		// 复制选择的新启用的文件到当前启用的文件
		File newActiveFile = new File(getFilePath(fileType) + File.separator + fileName);
		// If the chosen file is missing, the active name stays empty after the archive step.
		// Deleting the source after copying makes this a move.
		if (newActiveFile.exists()) {
			String targetFileName = getFilePath(fileType) + File.separator + fileType.getFileFullName();
			FileUtils.copyFile(newActiveFile, new File(targetFileName), false);
			// 再删除
			newActiveFile.delete();
		} 
	}

	/**
	 * Runs toggleFile outside Spring by setting adminConfig by hand to file:./static.
	 */
	public static void main(String[] args) throws InterruptedException, IOException {
		
		SysFileForm form = new SysFileForm();
		form.setName("移动.png");
		StaticResourceUtils utils = new StaticResourceUtils();
		utils.adminConfig = new AdminConfig();
		utils.adminConfig.setResourcesStaticLocations("file:./static");
		utils.toggleFile(SYS_FILE_TYPE.SYS_LOGO, form);
		
	}
	

}
