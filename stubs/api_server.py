"""Stand-in for the pawnshop's API server: serves on localhost the loans of a JSON data file
({"<cif>": [loan with the API's fields and sisa_limit, ...]}), and each SBG as a PDF.
Usage: python3 stubs/api_server.py stubs/data.json 8080"""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

DATA = json.load(open(sys.argv[1]))


def pdf(loan):
    lines = ["SBG Digital"] + ["%s: %s" % field for field in loan.items() if field[0] != "sisa_limit"]
    text = "BT /F1 12 Tf 16 TL 50 800 Td " + " ".join(
        "(%s) '" % line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") for line in lines) + " ET"
    objects = ["<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
               "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
               "<</Length %d>>stream\n%s\nendstream" % (len(text), text),
               "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"]
    out, offsets = "%PDF-1.4\n", []
    for number, body in enumerate(objects, 1):
        offsets.append(len(out))
        out += "%d 0 obj\n%s\nendobj\n" % (number, body)
    xref = len(out)
    out += "xref\n0 6\n0000000000 65535 f \n" + "".join("%010d 00000 n \n" % o for o in offsets)
    return (out + "trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n%d\n%%%%EOF\n" % xref).encode("latin-1", "replace")


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        query = {key: values[0] for key, values in parse_qs(url.query).items()}
        loans = DATA.get(query.get("cif"), [])
        name = url.path.rsplit("/", 1)[-1]
        if name == "api_transaksi.php":
            self.answer(200, "application/json", json.dumps(
                [{key: value for key, value in loan.items() if key != "sisa_limit"} for loan in loans]).encode())
        elif name == "api_sisa_limit.php":
            self.answer(200, "application/json", json.dumps(
                [{"no_sbg": loan["no_sbg"], "sisa_limit": loan["sisa_limit"]} for loan in loans]).encode())
        else:
            found = [loan for loans in DATA.values() for loan in loans if loan["no_sbg"] == query.get("no_sbg")]
            if name == "api_sbg_digital.php" and found:
                self.answer(200, "application/pdf", pdf(found[0]))
            else:
                self.answer(404, "text/plain", b"not found")

    def answer(self, code, kind, body):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.end_headers()
        self.wfile.write(body)


HTTPServer(("localhost", int(sys.argv[2])), Handler).serve_forever()
