/*
 * A FileFilter that accepts a file when its lowercased name ends with any of the given suffixes.
 */
package com.lib.tracktools;

import java.io.File;
import java.io.FileFilter;

public class FileFilterImpl implements FileFilter
{
    private final String[] extensions;

    public FileFilterImpl(String ext)
    {
       this(new String[] { ext });
    }

    public FileFilterImpl(String[] strings)
    {
       extensions = new String[strings.length];
       for (int i = strings.length - 1; i >= 0; --i)
          extensions[i] = strings[i];
    }

    @Override
	public boolean accept(File file)
    {
       boolean accept = false;
       for (String extension : extensions)
       {
          // Suffixes are used as given: no dot is added and they are not lowercased, so an
          // uppercase suffix never matches.
          if (file.getName().toLowerCase().endsWith(extension))
          {
             accept = true;
             break;
          }
       }
       return accept;
    }
 }
