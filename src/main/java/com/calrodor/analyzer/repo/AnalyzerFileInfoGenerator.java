/*
 * Reads a stored report definition from a stream and turns it into platform file metadata for
 * repository listings. getFileInfo parses the XML into a ReportRecord through the shared JAXB
 * marshaller, then toFileInfo takes the author, description and title (the name of the stored
 * path) from the record's common storage attributes and sets a fixed display type.
 */
package com.calrodor.analyzer.repo;

import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.schema.report.CommonStorageAttributes;
import com.calrodor.analyzer.schema.report.ReportRecord;
import com.calrodor.analyzer.util.JaxbMarshaller;

import java.io.InputStream;
import java.io.Serializable;

import javax.xml.bind.JAXBException;

import org.pentaho.platform.api.engine.IFileInfo;
import org.pentaho.platform.api.engine.ISolutionFile;
import org.pentaho.platform.api.engine.SolutionFileMetaAdapter;
import org.pentaho.platform.engine.core.solution.FileInfo;

public class AnalyzerFileInfoGenerator extends SolutionFileMetaAdapter implements Serializable
{
  private static final long serialVersionUID = -9160538313167789941L;

  @Override
  public IFileInfo getFileInfo( ISolutionFile file, InputStream inputstream )
  {
    ReportRecord reportRecord = null;
    try
    {
      reportRecord = JaxbMarshaller.reportRecordMarshaller().read( inputstream );
    }
    catch( JAXBException e )
    {
      // The overridden signature declares no checked exceptions, so a parse failure reaches the
      // caller as a RuntimeException wrapping the JAXBException.
      throw new RuntimeException( e );
    }
    return toFileInfo( reportRecord );
  }

  private IFileInfo toFileInfo( ReportRecord reportRecord )
  {
    CommonStorageAttributes csa = new ReportModel( reportRecord ).getCommonStorageAttributes();
    IFileInfo fileInfo = new FileInfo();
    fileInfo.setAuthor( csa.getCreatedBy() );
    fileInfo.setDescription( csa.getDescription() );
    fileInfo.setDisplayType( "analysisview" );
    fileInfo.setTitle( csa.getPath().getName() );
    return fileInfo;
  }

}
