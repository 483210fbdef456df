#!/bin/sh
# Converts an office document or image to PDF with LibreOffice headless; a PDF is copied as is.
# Arguments: source target tmpDir pageLimit containerVersion
# Exit codes: 0 converted, 1 conversion failed, 2 type not supported.
src=$1
target=$2
tmp=$3

case $(file -b --mime-type "$src") in
  application/pdf)
    cp "$src" "$target" || exit 1
    exit 0 ;;
  text/*|image/*|application/msword|application/rtf|application/vnd.ms-*|application/vnd.openxmlformats-officedocument.*|application/vnd.oasis.opendocument.*|application/x-ole-storage|application/CDFV2)
    ;;
  *)
    exit 2 ;;
esac

mkdir -p "$tmp/out" || exit 1
soffice --headless --norestore -env:UserInstallation="file://$tmp/profile" \
  --convert-to pdf --outdir "$tmp/out" "$src" || exit 1
pdf=$(ls "$tmp"/out/*.pdf 2>/dev/null | head -n 1)
[ -n "$pdf" ] || exit 1
mv "$pdf" "$target" || exit 1
